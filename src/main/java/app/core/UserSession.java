/*
 * Holds a user's id, nickname, type, token and access token, with a toString that lists all five
 * fields.
 */
package app.core;

public class UserSession {
    public String userId;
    public String nick;
    public String type;
    public String token;
    /**
     * Not set by the constructor; it stays null until assigned directly, as login's request path
     * reads it when saving.
     */
    public String accessToken;

    public UserSession(String userId, String nick, String type, String token) {
        this.userId = userId;
        this.nick = nick;
        this.type = type;
        this.token = token;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HykbUser{");
        sb.append("userId='").append(userId).append('\'');
        sb.append(", nick='").append(nick).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", token='").append(token).append('\'');
        sb.append(", accessToken='").append(accessToken).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
