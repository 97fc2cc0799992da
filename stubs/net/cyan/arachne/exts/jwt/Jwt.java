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
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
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
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Tells whether the token's signature matches its content and the key.
     */
    public boolean verify() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
