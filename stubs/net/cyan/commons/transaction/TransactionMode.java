// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.transaction;

/**
 * How a method takes part in transactions.
 */
public enum TransactionMode
{
    /**
     * Joins the current transaction or starts one.
     */
    required,

    /**
     * Joins the current transaction if there is one.
     */
    supported,

    /**
     * Runs outside any transaction, suspending the current one.
     */
    not_supported,

    /**
     * No transaction handling at all.
     */
    none
}
