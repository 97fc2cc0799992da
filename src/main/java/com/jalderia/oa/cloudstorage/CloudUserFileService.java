/*
 * Keeps a user's stored usage figure (UserFileConfig used) in step with their files, always
 * storing byte totals divided by 1024. deleteUserFileSize recomputes the figure from the sum of
 * all the user's file sizes. addUserFileSize instead adds the sizes of the given files to the
 * stored figure, creating the config when the user has none.
 */
package com.jalderia.oa.cloudstorage;

import com.jalderia.oa.userfile.UserFileConfig;
import com.jalderia.oa.userfile.UserFileDao;

import net.cyan.nest.annotation.Inject;

/**
 * 服务类
 */
public class CloudUserFileService {

    @Inject
    private UserFileDao dao;

    /**
     * 删除文件后大小
     *
     * @param userId 用户Id
     * @throws Exception
     */
    public void deleteUserFileSize(Integer userId) throws Exception {
        UserFileConfig config = dao.getUserFileConfig(userId);

        Long used = dao.sumFileSize(userId);
        if (used == null) used = 0L;

        // Integer division truncates, so a total of 1500 is stored as 1.
        config.setUsed(used / 1024);
        dao.update(config);

    }

    /**
     * @param userId  用户ID
     * @param fileIds 文件编号
     * @throws Exception
     */
    public void addUserFileSize(Integer userId, Integer... fileIds) throws Exception {
        UserFileConfig config = dao.getUserFileConfig(userId);

        if (config == null) {
            config = new UserFileConfig();
            config.setUserId(userId);
        }

        long used = 0;

        if (config.getUsed() != null)
            used = config.getUsed();

        // No matching sizes yields null, which counts as 0 so the figure stays unchanged.
        Long filesSize = dao.getFilesSize(fileIds);
        if (filesSize == null) filesSize = 0L;

        // Each batch is divided on its own, so a batch totalling 3000 adds 2 and its remainder is
        // dropped.
        used += filesSize / 1024;
        config.setUsed(used);

        dao.save(config);
    }
}
