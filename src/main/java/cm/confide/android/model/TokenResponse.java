package cm.confide.android.model;

/**
 * Holds access and refresh tokens with their type and expiry as public fields.
 */
public class TokenResponse {
    public String accessToken;
    public String tokenType;
    public Integer expiresIn;
    public String refreshToken;
}
