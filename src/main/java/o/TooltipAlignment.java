package o;

/** How a tour tooltip lines up with its anchor. */
public enum TooltipAlignment { START, CENTER, END }
