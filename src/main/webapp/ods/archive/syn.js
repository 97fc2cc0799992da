// The script of the archive syncs.

/** Opens the items of a sync. */
function showItems(synId)
{
    System.openPage('/ods/archive/synitem?synId=' + synId);
}
