package o;

/** Where a tour tooltip stands against its anchor. */
public enum TooltipPosition { TOP, BOTTOM }
