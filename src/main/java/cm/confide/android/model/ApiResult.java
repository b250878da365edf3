package cm.confide.android.model;

/**
 * Holds a result string, a numeric code and a message as plain public fields.
 */
public class ApiResult {
    public String result;
    public Integer code;
    public String message;
}
