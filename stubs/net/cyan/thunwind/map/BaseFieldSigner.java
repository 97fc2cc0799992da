// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.map;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Base of the field signers that sign entity fields (HMAC or public-key signatures) with keys the
 * subclass provides.
 */
public abstract class BaseFieldSigner
{
    public abstract byte[] getHmacKey() throws Exception;

    public abstract PrivateKey getPrivateKey() throws Exception;

    public abstract PublicKey getPublicKey() throws Exception;
}
