// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.importers;

/**
 * One row read from an import file, handed to the importer with the entity built from it.
 */
public class DataRecord
{
}
