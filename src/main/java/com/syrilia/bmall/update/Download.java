/*
 * Runnable that streams a URL into a file under the task's folder while recording progress on the
 * shared TaskInfo. The total length is set as soon as the connection opens, and the running byte
 * count is updated after every chunk, so another thread can poll the two values to show progress.
 */
package com.syrilia.bmall.update;

import com.syrilia.bmall.update.bean.TaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载url到path + name，先设置文件总长度，再随下载设置已下载长度
 */
public class Download implements Runnable {
    private TaskInfo info;

    public Download(TaskInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            // getContentLength gives -1 when the server sends no length, so readers must not
            // assume the total is positive.
            info.setContentLen(conn.getContentLength());
            File dir = new File(info.getPath());
            // The result is ignored: an existing folder is fine, and a failure only shows when the
            // file is opened.
            dir.mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(new File(dir, info.getName()));
            try {
                byte[] buffer = new byte[8192];
                long completed = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    completed += len;
                    // This is a running total, e.g. 8192 and then 16384 after two full buffers;
                    // when the length is known, it equals contentLen at the end.
                    info.setCompletedLen(completed);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // Errors are only printed: the counters keep their last values, and nothing else tells
            // the caller the task failed.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
