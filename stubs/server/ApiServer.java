// Stand-in for the app's HTTP API server: a small in-memory server on 127.0.0.1 that the tests and
// the start command run on a free port (-Dapi.base.url points the app at it). It keeps users,
// tokens, verification codes, phones and emails, friends, blocks, contacts, invites,
// organizations, threads, messages, keys, installations and attachments, and answers every call of
// api/Api, api/OAuth, api/Signup and api/RetryForeverTask in the app's JSON naming (upper camel
// case; snake case for the token endpoint).
package server;

import app.ApiConfig;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class ApiServer {
    /** A user as the server keeps it; the password never leaves the server. */
    public static class ServerUser {
        public long userId;
        public String username;
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public String language;
        public String inviterUsername;
        /** Once one of its phones or emails is verified. */
        public boolean verified;
        public final List<Address> emails = new ArrayList<>();
        public final List<Address> phones = new ArrayList<>();
        transient String password;
        public transient String pushToken;
        /** The access token of the linked Facebook account. */
        public transient String facebookToken;
        transient final Set<Long> friends = new LinkedHashSet<>();
        transient final Set<Long> blocked = new LinkedHashSet<>();
        transient final Set<String> contactHashes = new LinkedHashSet<>();
        transient final List<String> publicKeys = new ArrayList<>();
        transient final Set<String> revokedKeys = new LinkedHashSet<>();
    }

    /**
     * An email or phone of a user; until verified, a phone waits for its texted code, an email for
     * the token of the link mailed to it.
     */
    public static class Address {
        public String id;
        public String email;
        public String phone;
        public boolean verified;
        transient String code;
    }

    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private long nextId = 1;
    private boolean available = true;

    public final Map<Long, ServerUser> users = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    /** What went out by mail or text message: a reset mail, a verification code or link, an invite. */
    public final List<String> outbox = new ArrayList<>();
    public final List<JsonObject> invites = new ArrayList<>();
    public final List<JsonObject> organizations = new ArrayList<>();
    public final Map<Long, JsonObject> messages = new LinkedHashMap<>();
    public final Map<Long, JsonObject> threads = new LinkedHashMap<>();
    public final Map<String, byte[]> attachments = new HashMap<>();
    /** Every request as "METHOD /path", in order. */
    public final List<String> requests = new ArrayList<>();
    /** The headers of the last request. */
    public com.sun.net.httpserver.Headers lastHeaders;

    public ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts on a free port and points the app at it. */
    public ApiServer start() {
        http.start();
        System.setProperty("api.base.url", baseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Forgets everything, as a fresh server would. */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        outbox.clear();
        invites.clear();
        organizations.clear();
        messages.clear();
        threads.clear();
        attachments.clear();
        requests.clear();
        available = true;
    }

    /** Down for maintenance: every request gets 503 until it is back. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    public synchronized ServerUser findUser(String name) {
        for (ServerUser user : users.values()) {
            if (name.equalsIgnoreCase(user.username) || name.equalsIgnoreCase(user.email) || name.equals(user.phone)) {
                return user;
            }
            for (Address address : user.emails) if (name.equalsIgnoreCase(address.email)) return user;
            for (Address address : user.phones) if (name.equals(address.phone)) return user;
        }
        return null;
    }

    /** Creates a user as /users/create does (for tests that start signed up). */
    public synchronized ServerUser createUser(String firstName, String lastName, String email, String phone, String password) {
        ServerUser user = new ServerUser();
        user.userId = nextId++;
        user.firstName = firstName;
        user.lastName = lastName;
        user.email = email;
        user.phone = phone;
        user.password = password;
        user.username = email != null ? email : phone;
        if (email != null) user.emails.add(address(email, null));
        if (phone != null) addPhone(user, phone);
        users.put(user.userId, user);
        return user;
    }

    /** Issues a token for a user, as the password grant does. */
    public synchronized String issueToken(ServerUser user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.userId);
        return token;
    }

    private Address address(String email, String phone) {
        Address address = new Address();
        address.id = String.valueOf(nextId++);
        address.email = email;
        address.phone = phone;
        return address;
    }

    private void addPhone(ServerUser user, String phone) {
        Address address = address(null, phone);
        address.code = String.format("%06d", random.nextInt(1000000));
        user.phones.add(address);
        outbox.add("sms " + phone + " code " + address.code);
    }

    /** The last code texted to a phone. */
    public synchronized String verificationCode(String phone) {
        for (ServerUser user : users.values()) {
            for (Address address : user.phones) if (phone.equals(address.phone)) return address.code;
        }
        return null;
    }

    /** Thrown by a handler to answer with a status and an ApiResult message. */
    static class Answer extends Exception {
        final int status;
        final JsonObject body;

        Answer(int status, String message) {
            super(message);
            this.status = status;
            this.body = new JsonObject();
            body.addProperty("Result", "error");
            body.addProperty("Code", status);
            body.addProperty("Message", message);
        }

        Answer(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        String contentType = "application/json; charset=utf-8";
        byte[] raw = null;
        try {
            synchronized (this) {
                String method = exchange.getRequestMethod();
                String path = exchange.getRequestURI().getPath();
                requests.add(method + " " + path);
                lastHeaders = exchange.getRequestHeaders();
                if (!available) throw new Answer(503, "Down for maintenance");
                byte[] body = readBody(exchange);
                Object result = route(exchange, method, path, body);
                if (result instanceof byte[]) {
                    raw = (byte[]) result;
                    contentType = "application/octet-stream";
                    answer = null;
                } else {
                    answer = result instanceof String ? (String) result : gson.toJson(result);
                }
            }
        } catch (Answer a) {
            status = a.status;
            answer = a.body.toString();
        } catch (RuntimeException e) {
            status = 400;
            answer = new Answer(400, "Bad request: " + e).body.toString();
        }
        byte[] out = raw != null ? raw : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static JsonObject json(byte[] body) {
        JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject result(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("Result", "ok");
        result.addProperty("Message", message);
        return result;
    }

    private Object route(HttpExchange exchange, String method, String path, byte[] body) throws Answer {
        String[] parts = path.substring(1).split("/");
        if (method.equals("POST") && path.equals("/token")) return token(exchange, form(new String(body, StandardCharsets.UTF_8)));
        if (method.equals("POST") && path.equals("/users/create")) return createUser(form(new String(body, StandardCharsets.UTF_8)));
        if (method.equals("POST") && path.equals("/users/forgotpassword")) return forgotPassword(form(new String(body, StandardCharsets.UTF_8)));
        if (method.equals("GET") && path.equals("/emails/verify")) return verifyEmail(form(exchange.getRequestURI().getRawQuery()).get("token"));

        ServerUser me = authorize(exchange);
        if (method.equals("GET") && path.equals("/users/me")) return me;
        if (method.equals("POST") && path.equals("/users/me/phones")) {
            String phone = text(json(body), "Phone");
            if (phone == null || !phone.matches("\\+?[0-9]{6,15}")) throw new Answer(400, "Invalid phone number");
            // The user's own unverified phone again: a new code is texted.
            if (me.phones.removeIf(p -> p.phone.equals(phone) && !p.verified)) {
                addPhone(me, phone);
                return me;
            }
            if (findUser(phone) != null) throw new Answer(409, "This phone number is already in use");
            addPhone(me, phone);
            return me;
        }
        if (method.equals("POST") && path.equals("/users/me/phones/verify")) {
            String code = text(json(body), "Code");
            for (Address phone : me.phones) {
                if (!phone.verified && phone.code != null && phone.code.equals(code)) {
                    phone.verified = true;
                    me.verified = true;
                    if (me.phone == null) me.phone = phone.phone;
                    return me;
                }
            }
            throw new Answer(400, "Wrong verification code");
        }
        if (method.equals("DELETE") && parts.length == 4 && path.startsWith("/users/me/phones/")) {
            if (!me.phones.removeIf(p -> p.id.equals(parts[3]))) throw new Answer(404, "No such phone");
            return me;
        }
        if (method.equals("POST") && path.equals("/users/me/emails")) {
            String email = text(json(body), "Email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Answer(400, "Invalid email address");
            Address address = me.emails.stream().filter(e -> e.email.equalsIgnoreCase(email) && !e.verified).findFirst().orElse(null);
            if (address == null && findUser(email) != null) throw new Answer(409, "This email address is already in use");
            if (address == null) me.emails.add(address = address(email, null));
            mailVerification(address);
            return me;
        }
        if (method.equals("POST") && path.equals("/users/me/facebook")) {
            String token = text(json(body), "AccessToken");
            if (token == null || token.isEmpty()) throw new Answer(400, "No Facebook access token");
            me.facebookToken = token;
            return result("Facebook account linked");
        }
        if (method.equals("POST") && path.equals("/users/me/pushtoken")) {
            me.pushToken = text(json(body), "Token");
            return result("Push token saved");
        }
        if (method.equals("POST") && (path.equals("/invites/email") || path.equals("/invites/phone"))) {
            JsonObject invite = json(body);
            String to = path.endsWith("email") ? text(invite, "Email") : text(invite, "Phone");
            if (to == null) throw new Answer(400, "Nobody to invite");
            invite.addProperty("InviterId", me.userId);
            invites.add(invite);
            outbox.add((path.endsWith("email") ? "mail " : "sms ") + to + " invite from " + me.username);
            return result("Invited " + to);
        }
        if (method.equals("POST") && path.equals("/friends")) {
            JsonObject request = json(body);
            ServerUser friend = null;
            for (String key : new String[]{"Username", "Email", "Phone"}) {
                if (friend == null && text(request, key) != null) friend = findUser(text(request, key));
            }
            if (friend == null) throw new Answer(404, "No such user");
            me.friends.add(friend.userId);
            return friend;
        }
        if (method.equals("POST") && path.equals("/blocks")) {
            JsonElement id = json(body).get("UserId");
            if (id == null || !users.containsKey(id.getAsLong())) throw new Answer(404, "No such user");
            me.blocked.add(id.getAsLong());
            me.friends.remove(id.getAsLong());
            return result("Blocked");
        }
        if (method.equals("GET") && path.equals("/connections")) return connections(me);
        if (method.equals("POST") && path.equals("/contacts")) {
            JsonArray hashes = json(body).getAsJsonArray("DestinationHashes");
            if (hashes == null) throw new Answer(400, "No hashes");
            for (JsonElement hash : hashes) me.contactHashes.add(hash.getAsString());
            int matched = 0;
            for (ServerUser user : users.values()) {
                for (Address phone : user.phones) {
                    if (user != me && phone.verified && me.contactHashes.contains(hash(phone.phone))) {
                        me.friends.add(user.userId);
                        matched++;
                    }
                }
            }
            return result(matched + " contacts on the app");
        }
        if (method.equals("POST") && path.equals("/organizations")) {
            JsonObject organization = json(body);
            if (text(organization, "OrgName") == null) throw new Answer(400, "An organization needs a name");
            organization.addProperty("OrganizationId", String.valueOf(nextId++));
            organization.addProperty("Name", text(organization, "OrgName"));
            organization.addProperty("OwnerId", me.userId);
            JsonObject everyone = new JsonObject();
            everyone.addProperty("GroupId", String.valueOf(nextId++));
            everyone.addProperty("Name", text(organization, "OrgName"));
            JsonArray members = new JsonArray();
            members.add(me.userId);
            everyone.add("MemberIds", members);
            JsonArray groups = new JsonArray();
            groups.add(everyone);
            organization.add("Groups", groups);
            organizations.add(organization);
            JsonArray emails = organization.getAsJsonArray("Emails");
            if (emails != null) for (JsonElement email : emails) outbox.add("mail " + email.getAsString() + " joins " + text(organization, "OrgName"));
            return result(text(organization, "OrganizationId"));
        }
        if (method.equals("GET") && path.equals("/organizations")) {
            JsonArray mine = new JsonArray();
            for (JsonObject organization : organizations) {
                for (JsonElement group : organization.getAsJsonArray("Groups")) {
                    if (contains(group.getAsJsonObject().getAsJsonArray("MemberIds"), me.userId)) {
                        mine.add(organization);
                        break;
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("Organizations", mine);
            return answer.toString();
        }
        if (method.equals("POST") && path.equals("/messages")) return sendMessage(me, json(body));
        if (method.equals("GET") && path.equals("/threads")) return threadsOf(me);
        if (method.equals("POST") && parts.length == 3 && parts[0].equals("messages") && parts[2].equals("read")) {
            JsonObject message = message(parts[1], me);
            JsonArray readBy = message.getAsJsonArray("ReadBy");
            if (!contains(readBy, me.userId)) readBy.add(me.userId);
            return result("Read");
        }
        if (method.equals("POST") && parts.length == 3 && parts[0].equals("messages") && parts[2].equals("keys")) {
            JsonObject message = message(parts[1], me);
            JsonObject keys = json(body).getAsJsonObject("conversationKeys");
            if (keys == null) throw new Answer(400, "No keys");
            if (!message.has("ConversationKeys")) message.add("ConversationKeys", new JsonObject());
            for (Map.Entry<String, JsonElement> key : keys.entrySet()) message.getAsJsonObject("ConversationKeys").add(key.getKey(), key.getValue());
            return result("Keys added");
        }
        if (method.equals("POST") && path.equals("/attachments")) {
            if (body.length == 0) throw new Answer(400, "Empty attachment");
            String id = UUID.randomUUID().toString();
            attachments.put(id, body);
            JsonObject answer = new JsonObject();
            answer.addProperty("AttachmentId", id);
            return answer.toString();
        }
        if (method.equals("GET") && parts.length == 2 && parts[0].equals("attachments")) {
            byte[] data = attachments.get(parts[1]);
            if (data == null) throw new Answer(404, "No such attachment");
            return data;
        }
        if (method.equals("GET") && parts.length == 3 && parts[0].equals("users") && parts[2].equals("installations")) {
            ServerUser user = users.get(Long.parseLong(parts[1]));
            if (user == null) throw new Answer(404, "No such user");
            JsonArray installations = new JsonArray();
            for (String key : user.publicKeys) {
                if (user.revokedKeys.contains(key)) continue;
                JsonObject installation = new JsonObject();
                installation.addProperty("UserId", user.userId);
                installation.addProperty("PublicKey", key);
                installations.add(installation);
            }
            return installations.toString();
        }
        if (method.equals("POST") && path.equals("/installations/revoke")) {
            JsonObject request = json(body);
            if (!String.valueOf(me.password).equals(text(request, "password"))) throw new Answer(403, "Wrong password");
            for (JsonElement key : request.getAsJsonArray("publicKeys")) me.revokedKeys.add(key.getAsString());
            return result("Revoked");
        }
        throw new Answer(404, "No such call: " + method + " " + path);
    }

    private Object token(HttpExchange exchange, Map<String, String> form) throws Answer {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (ApiConfig.CLIENT_ID + ":" + ApiConfig.CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_client");
            throw new Answer(401, error);
        }
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !form(query).getOrDefault("grant_type", "").equals("password")) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "unsupported_grant_type");
            throw new Answer(400, error);
        }
        String username = form.get("username");
        ServerUser user = username == null ? null : findUser(username);
        if (user == null || !user.password.equals(form.get("password"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "Wrong user name or password");
            throw new Answer(400, error);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", issueToken(user));
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", 30 * 24 * 3600);
        answer.addProperty("refresh_token", UUID.randomUUID().toString());
        return answer.toString();
    }

    private Object createUser(Map<String, String> form) throws Answer {
        String email = form.get("email");
        String phone = form.get("phone");
        String password = form.get("password");
        if (email == null && phone == null) throw new Answer(400, "An email address or a phone number is needed");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Answer(400, "Invalid email address");
        if (phone != null && !phone.matches("\\+?[0-9]{6,15}")) throw new Answer(400, "Invalid phone number");
        if (password == null) throw new Answer(400, "A password is needed");
        if ((email != null && findUser(email) != null) || (phone != null && findUser(phone) != null)) {
            throw new Answer(409, "An account with this email address or phone number already exists");
        }
        ServerUser user = createUser(form.get("firstName"), form.get("lastName"), email, phone, password);
        user.language = form.get("language");
        user.inviterUsername = form.containsKey("inviterUsername") ? form.get("inviterUsername") : form.get("inviteCode");
        if (email != null) mailVerification(user.emails.get(0));
        return user;
    }

    /** Mails an email address the link that verifies it, with a new token. */
    private void mailVerification(Address address) {
        address.code = UUID.randomUUID().toString();
        outbox.add("mail " + address.email + " verify " + baseUrl() + "emails/verify?token=" + address.code);
    }

    private Object forgotPassword(Map<String, String> form) throws Answer {
        String name = form.get("email") != null ? form.get("email") : form.get("phone");
        if (name == null) throw new Answer(400, "An email address or a phone number is needed");
        ServerUser user = findUser(name);
        if (user == null) throw new Answer(404, "No account uses " + name);
        outbox.add((form.get("email") != null ? "mail " : "sms ") + name + " reset " + UUID.randomUUID());
        return result("Instructions to reset your password were sent to " + name);
    }

    /** The link of a verification mail, opened in a browser: its token verifies that email. */
    private Object verifyEmail(String token) throws Answer {
        for (ServerUser user : users.values()) {
            for (Address email : user.emails) {
                if (!email.verified && email.code != null && email.code.equals(token)) {
                    email.verified = true;
                    user.verified = true;
                    if (user.email == null) user.email = email.email;
                    return result("Email address verified");
                }
            }
        }
        throw new Answer(404, "This verification link is not valid");
    }

    private ServerUser authorize(HttpExchange exchange) throws Answer {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Long userId = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        if (userId == null) {
            JsonObject reason = new JsonObject();
            reason.addProperty("Reason", "INVALID_TOKEN");
            throw new Answer(401, reason);
        }
        ServerUser user = users.get(userId);
        String publicKey = exchange.getRequestHeaders().getFirst("Public-Key");
        if (publicKey != null) {
            if (user.revokedKeys.contains(publicKey)) {
                JsonObject reason = new JsonObject();
                reason.addProperty("Reason", "PUBLIC_KEY_REVOKED");
                throw new Answer(401, reason);
            }
            if (!user.publicKeys.contains(publicKey)) user.publicKeys.add(publicKey);
        }
        return user;
    }

    private String connections(ServerUser me) {
        JsonObject answer = new JsonObject();
        JsonArray connections = new JsonArray();
        for (Long id : me.friends) connections.add(gson.toJsonTree(users.get(id)));
        JsonArray blocked = new JsonArray();
        for (Long id : me.blocked) blocked.add(gson.toJsonTree(users.get(id)));
        JsonArray addedMe = new JsonArray();
        for (ServerUser user : users.values()) {
            if (user.friends.contains(me.userId) && !me.friends.contains(user.userId)) {
                JsonObject friend = new JsonObject();
                friend.addProperty("UserId", user.userId);
                friend.addProperty("Username", user.username);
                friend.addProperty("FirstName", user.firstName);
                friend.addProperty("LastName", user.lastName);
                addedMe.add(friend);
            }
        }
        answer.add("Connections", connections);
        answer.add("BlockedUsers", blocked);
        answer.add("AddedMe", addedMe);
        return answer.toString();
    }

    private JsonObject group(String groupId) throws Answer {
        for (JsonObject organization : organizations) {
            for (JsonElement group : organization.getAsJsonArray("Groups")) {
                if (groupId.equals(text(group.getAsJsonObject(), "GroupId"))) return group.getAsJsonObject();
            }
        }
        throw new Answer(404, "No such group: " + groupId);
    }

    /**
     * Sends to users and groups (SendMessageRequest's keys: userIds, groupIds, text, ...); the thread
     * is the one of exactly these participants and groups.
     */
    private String sendMessage(ServerUser me, JsonObject request) throws Answer {
        Set<Long> participants = new LinkedHashSet<>();
        participants.add(me.userId);
        JsonArray userIds = request.has("userIds") ? request.getAsJsonArray("userIds") : new JsonArray();
        for (JsonElement id : userIds) {
            ServerUser to = users.get(id.getAsLong());
            if (to == null) throw new Answer(404, "No such user: " + id);
            if (to.blocked.contains(me.userId)) throw new Answer(403, "You can't send to this user");
            participants.add(to.userId);
        }
        JsonArray groupIds = request.has("groupIds") ? request.getAsJsonArray("groupIds") : new JsonArray();
        for (JsonElement id : groupIds) {
            for (JsonElement member : group(id.getAsString()).getAsJsonArray("MemberIds")) participants.add(member.getAsLong());
        }
        if (participants.size() < 2) throw new Answer(400, "No recipients");
        JsonObject thread = null;
        for (JsonObject candidate : threads.values()) {
            Set<Long> ids = new LinkedHashSet<>();
            for (JsonElement id : candidate.getAsJsonArray("ParticipantIds")) ids.add(id.getAsLong());
            if (ids.equals(participants) && candidate.get("GroupIds").equals(groupIds)) thread = candidate;
        }
        if (thread == null) {
            thread = new JsonObject();
            long threadId = nextId++;
            thread.addProperty("ThreadId", String.valueOf(threadId));
            JsonArray ids = new JsonArray();
            for (Long id : participants) ids.add(id);
            thread.add("ParticipantIds", ids);
            thread.add("GroupIds", groupIds);
            threads.put(threadId, thread);
        }
        JsonObject message = new JsonObject();
        long messageId = nextId++;
        message.addProperty("MessageId", messageId);
        message.add("ThreadId", thread.get("ThreadId"));
        message.addProperty("SenderId", me.userId);
        message.addProperty("SenderPublicKey", me.publicKeys.isEmpty() ? null : me.publicKeys.get(me.publicKeys.size() - 1));
        message.addProperty("EncryptedTextContent", text(request, "text"));
        message.addProperty("SenderKey", text(request, "senderKey"));
        message.add("ConversationKeys", request.get("conversationKeys"));
        message.addProperty("AttachmentId", text(request, "attachmentId"));
        message.addProperty("AttachmentType", text(request, "attachmentType"));
        message.add("FormatVersion", request.get("formatVersion"));
        message.addProperty("Platform", text(request, "platform"));
        message.addProperty("CreatedAt", System.currentTimeMillis());
        message.add("ReadBy", new JsonArray());
        messages.put(messageId, message);
        return message.toString();
    }

    private JsonObject message(String id, ServerUser me) throws Answer {
        JsonObject message = messages.get(Long.parseLong(id));
        if (message == null) throw new Answer(404, "No such message");
        JsonObject thread = threads.get(Long.parseLong(message.get("ThreadId").getAsString()));
        for (JsonElement participant : thread.getAsJsonArray("ParticipantIds")) {
            if (participant.getAsLong() == me.userId) return message;
        }
        throw new Answer(404, "No such message");
    }

    /** The user's threads with their participants and the messages to the user that are unread. */
    private String threadsOf(ServerUser me) {
        JsonArray list = new JsonArray();
        for (JsonObject thread : threads.values()) {
            boolean mine = false;
            JsonArray participants = new JsonArray();
            for (JsonElement id : thread.getAsJsonArray("ParticipantIds")) {
                if (id.getAsLong() == me.userId) mine = true;
                participants.add(gson.toJsonTree(users.get(id.getAsLong())));
            }
            if (!mine) continue;
            JsonObject copy = thread.deepCopy();
            copy.add("Participants", participants);
            JsonArray groups = new JsonArray();
            for (JsonElement id : thread.getAsJsonArray("GroupIds")) {
                try {
                    groups.add(group(id.getAsString()));
                } catch (Answer gone) {
                    // a group of a deleted organization: left out
                }
            }
            copy.add("Groups", groups);
            JsonArray unread = new JsonArray();
            for (JsonObject message : messages.values()) {
                if (message.get("ThreadId").equals(thread.get("ThreadId")) && message.get("SenderId").getAsLong() != me.userId
                        && !contains(message.getAsJsonArray("ReadBy"), me.userId)) {
                    unread.add(message);
                }
            }
            copy.add("UnreadMessages", unread);
            list.add(copy);
        }
        JsonObject answer = new JsonObject();
        answer.add("Threads", list);
        return answer.toString();
    }

    private static boolean contains(JsonArray ids, long id) {
        for (JsonElement element : ids) if (element.getAsLong() == id) return true;
        return false;
    }

    /** The hash the app uploads for a phone number: base64 of its SHA-1. */
    public static String hash(String phone) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(phone.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
