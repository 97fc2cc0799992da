/*
 * Progress callback: start gives the total; syn announces each document.
 */
package com.jalderia.ods.archive;

import java.util.Date;

public interface ArchiveSynListener
{
    public void start(int count);
    
    public void syn(String title, Date time);
}
