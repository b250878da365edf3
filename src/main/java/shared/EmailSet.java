package shared;

import java.util.LinkedHashSet;

/** The invitees' email addresses, in the order they were selected. */
public class EmailSet extends LinkedHashSet<String> {
}
