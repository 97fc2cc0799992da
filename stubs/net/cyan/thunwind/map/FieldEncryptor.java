// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.map;

/**
 * Encrypts and decrypts the values of an encrypted entity column.
 */
public interface FieldEncryptor
{
}
