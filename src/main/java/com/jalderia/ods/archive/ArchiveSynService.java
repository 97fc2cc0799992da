/*
 * Carries out a sync run. It loads the run, stores the run's interface name, and tells the
 * listener how many items follow. Each item's archive is pushed through the ArchiveInterface bean
 * and the item's outcome is saved. The run is then marked synced and an instant message goes to
 * its department. The listener, the interface name and the resolved interface are instance fields
 * shared by every call on this object.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;

import java.util.List;

import net.cyan.commons.util.MessageException;
import net.cyan.commons.util.Null;
import net.cyan.nest.annotation.Inject;

public class ArchiveSynService
{
    @Inject
    private ArchiveSynDao dao;

    private String interfaceName;

    private ArchiveInterface archiveInterface;

    private ArchiveSynListener listener;

    public void setListener(ArchiveSynListener listener)
    {
        this.listener = listener;
    }

    public ArchiveSynDao getDao()
    {
        return dao;
    }

    /**
     * Resolved by name on first use and then cached. interfaceName must be set beforehand, and a
     * later change of name does not replace the cached bean.
     */
    public ArchiveInterface getArchiveInterface() throws Exception
    {
        if (archiveInterface == null)
            archiveInterface = Tools.getBean(ArchiveInterface.class, interfaceName);

        return archiveInterface;
    }

    public void synItem(Integer synId, Long archiveId) throws Exception
    {
        ArchiveSynItem item = dao.getArchiveSynItem(synId, archiveId);
        // Must be set before synItem(item), which resolves the interface from this name.
        interfaceName = item.getSyn().getInterfaceName();

        if (listener != null)
            listener.start(1);

        synItem(item);
    }

    /**
     * 同步所有文件
     *
     * @param synId  同步ID
     * @param userId 同步操作人员ID
     * @throws Exception
     */
    public void syn(Integer synId, Integer userId) throws Exception
    {
        ArchiveSyn archiveSyn = dao.getArchiveSyn(synId);
        interfaceName = archiveSyn.getInterfaceName();

        List<ArchiveSynItem> items = archiveSyn.getItems();

        if (listener != null)
            listener.start(items.size());

        // The per-item method rethrows failures, so the first failing item stops the loop. Later
        // items stay untouched, the run is not marked synced and no message is sent.
        for (ArchiveSynItem item : items)
            synItem(item);

        archiveSyn.setSyned(true);
        dao.update(archiveSyn);

        sendMessage(userId, archiveSyn.getDeptId());
    }

    /**
     * 同步所有的未同步成功的文件
     *
     * @param synId  同步ID
     * @param userId 同步操作人员ID
     * @throws Exception
     */
    public void synNoSyned(Integer synId, Integer userId) throws Exception
    {
        ArchiveSyn archiveSyn = dao.getArchiveSyn(synId);
        interfaceName = archiveSyn.getInterfaceName();

        // Only the items the DAO returns as unsynced are pushed; apart from that, the flow matches
        // syn.
        List<ArchiveSynItem> items = dao.getNoSynedItems(synId);

        if (listener != null)
            listener.start(items.size());

        for (ArchiveSynItem item : items)
            synItem(item);

        archiveSyn.setSyned(true);
        dao.update(archiveSyn);

        sendMessage(userId, archiveSyn.getDeptId());
    }

    /**
     * The listener is told before archiving. The outcome is saved on both success and failure, and
     * a failure is rethrown to the caller.
     */
    protected void synItem(ArchiveSynItem item) throws Exception
    {
        ArchiveInterface archiveInterface = getArchiveInterface();

        try
        {
            Archive archive = item.getArchive();

            if (listener != null)
                listener.syn(archive.getTitle(), archive.getDocTime());

            archiveInterface.archive(archive);

            item.setSyned(true);
            // A success clears any earlier error, so the list status switches to success.
            item.setError(Null.String);

            dao.update(item);
        }
        catch (Exception ex)
        {
            item.setSyned(false);
            // A display message is preferred when the exception type offers one; other exceptions
            // fall back to getMessage.
            if (ex instanceof SystemMessageException)
                item.setError(((SystemMessageException) ex).getDisplayMessage());
            else if (ex instanceof MessageException)
                item.setError(((MessageException) ex).getDisplayMessage());
            else
                item.setError(ex.getMessage());

            dao.update(item);

            throw ex;
        }
    }

    /**
     * Sends an "im" message from userId to the whole department, linking to the sync page with the
     * configured notice text.
     */
    public void sendMessage(Integer userId, Integer deptId)
    {
        Message message = new Message();

        message.setMethods("im");

        message.setUserId(userId);
        message.setToDeptId(deptId);

        message.setUrl("/ods/archive/syn");
        message.setMessage(Tools.getMessage("ods.archive.syn.notify"));

        message.send();
    }
}
