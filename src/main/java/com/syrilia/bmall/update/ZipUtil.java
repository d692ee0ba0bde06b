/*
 * Runnable that unpacks a zip file into a target folder and reports progress on the shared
 * UnZipInfo. The entry total is set first, then the number of handled entries after each one, so a
 * poller can compare the two.
 */
package com.syrilia.bmall.update;

import com.syrilia.bmall.update.bean.UnZipInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压srcPath到distPath，先设置条目总数，再随解压设置已解压数
 */
public class ZipUtil implements Runnable {
    private UnZipInfo unZipInfo;

    public ZipUtil(UnZipInfo unZipInfo) {
        this.unZipInfo = unZipInfo;
    }

    @Override
    public void run() {
        try {
            ZipFile zip = new ZipFile(unZipInfo.getSrcPath());
            try {
                unZipInfo.setTotal(zip.size());
                int count = 0;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Entry names are resolved under the target folder as they stand, so folder
                    // parts in a name are recreated there.
                    File file = new File(unZipInfo.getDistPath(), entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // Parent folders are also made for file entries, since a zip need not list
                        // a folder entry before its files.
                        file.getParentFile().mkdirs();
                        CopyAssetsFile.copyAndClose(zip.getInputStream(entry), new FileOutputStream(file));
                    }
                    // Folders count as well as files, so count ends at zip.size(), e.g. 3 of 3 for
                    // the tests' page package.
                    unZipInfo.setCount(++count);
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // Errors are only printed: count stays below the total, and the caller gets no other
            // signal.
            e.printStackTrace();
        }
    }
}
