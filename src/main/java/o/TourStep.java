package o;

/** The steps of the first-use tour, each shown once. */
public enum TourStep { TOUR_STEP_FIRST_TIME_COMPOSE }
