package app.core;

/** How a list of people's names is shown: first names only, or full names. */
public enum NameStyle {
    PreferShortNames, PreferFullNames
}
