// The script of the items of an archive sync (synId is the page's parameter).

/** Syncs one archive of the sync. */
function synItem(archiveId)
{
    var data = crud$.params();
    data.set('archiveId', archiveId);
    crud$.post('synItem', data);
}

/** Syncs the archives of the sync that are not synced yet. */
function synNoSyneds()
{
    crud$.post('synNoSyneds', crud$.params());
}

/** Syncs every archive of the sync. */
function syn()
{
    crud$.post('/ods/archive/syn/' + crud$.params().get('synId') + '/start', crud$.params());
}

/** Opens the flow of an archive. */
function openFlow(instanceId)
{
    System.openPage('/ods/flow/instance/' + instanceId + '/open');
}
