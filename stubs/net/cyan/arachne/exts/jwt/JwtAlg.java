// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.exts.jwt;

/**
 * The algorithms a JSON web token is signed with.
 */
public enum JwtAlg
{
    HS256
}
