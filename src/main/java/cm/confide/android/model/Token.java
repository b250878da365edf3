package cm.confide.android.model;

/**
 * JSON holder whose single field is named Token, the same as the class.
 */
public class Token {

    /* JSON data */
    public String Token;
}
