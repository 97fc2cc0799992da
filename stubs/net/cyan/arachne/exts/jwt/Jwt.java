// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.exts.jwt;

import java.util.Date;

/**
 * A JSON web token carrying a payload of type T, signed with a key.
 */
public class Jwt<T>
{
    private T payload;

    private JwtAlg alg;

    private final byte[] key;

    private Date expired;

    /**
     * Creates a token for the payload, to be signed with the algorithm and key.
     */
    public Jwt(T payload, JwtAlg alg, byte[] key)
    {
        this.payload = payload;
        this.alg = alg;
        this.key = key;
    }

    /**
     * Reads a token whose payload is of the type; its signature is checked with the key by verify().
     */
    public Jwt(Class<T> payloadType, String token, byte[] key) throws Exception
    {
        this.key = key;
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3)
            throw new IllegalArgumentException("not a json web token");
        java.util.Base64.Decoder decoder = java.util.Base64.getUrlDecoder();
        String header = new String(decoder.decode(parts[0]), java.nio.charset.StandardCharsets.UTF_8);
        java.util.regex.Matcher exp = java.util.regex.Pattern.compile("\"exp\"\\s*:\\s*(\\d+)").matcher(header);
        this.expired = exp.find() ? new Date(Long.parseLong(exp.group(1)) * 1000L) : null;
        this.alg = JwtAlg.HS256;
        this.payload = new net.cyan.commons.util.json.JsonParser(
                new String(decoder.decode(parts[1]), java.nio.charset.StandardCharsets.UTF_8)).parse(payloadType);
        this.token = token;
    }

    /**
     * The token text read by the reading constructor (null for a token made here).
     */
    private String token;

    /**
     * The signature of the text before the last dot, Base64 (url) encoded.
     */
    private String sign(String text) throws Exception
    {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
        return java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(mac.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    public T getPayload()
    {
        return payload;
    }

    /**
     * Sets the token to expire the given number of seconds from now.
     */
    public void refresh(int expired)
    {
        this.expired = new Date(System.currentTimeMillis() + expired * 1000L);
    }

    /**
     * Sets the time the token expires.
     */
    public void refresh(Date expired)
    {
        this.expired = expired;
    }

    /**
     * Tells whether the token has expired.
     */
    public boolean isTimeout()
    {
        return expired != null && expired.getTime() < System.currentTimeMillis();
    }

    /**
     * Returns the encoded, signed token.
     */
    public String getToken() throws Exception
    {
        // header.payload.signature; the expiry (seconds) travels in the header, the payload is the bean's JSON
        java.util.Base64.Encoder encoder = java.util.Base64.getUrlEncoder().withoutPadding();
        String header = "{\"alg\":\"" + alg + "\",\"typ\":\"JWT\""
                + (expired == null ? "" : ",\"exp\":" + expired.getTime() / 1000L) + "}";
        String text = encoder.encodeToString(header.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(new net.cyan.commons.util.json.JsonSerializer().serialize(payload).toString()
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return text + "." + sign(text);
    }

    /**
     * Tells whether the token's signature matches its content and the key.
     */
    public boolean verify() throws Exception
    {
        if (token == null)
            return true;
        int dot = token.lastIndexOf('.');
        return java.security.MessageDigest.isEqual(sign(token.substring(0, dot)).getBytes(
                java.nio.charset.StandardCharsets.UTF_8), token.substring(dot + 1).getBytes(
                java.nio.charset.StandardCharsets.UTF_8));
    }
}
