package o;

/** A tour tooltip's colours. */
public enum TooltipStyle { LIGHT, DARK }
