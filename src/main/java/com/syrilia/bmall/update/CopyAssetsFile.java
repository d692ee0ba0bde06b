/*
 * Copies an assets directory tree into a destination folder when run on a worker thread, and
 * reports progress through the shared CopyInfo. run first walks the tree with getTotal to count
 * files and stores that count. It then walks the tree again with doCopy, which creates folders and
 * streams each file. Both walks treat a name without a dot as a folder and a dotted name as a
 * file. Both also drop the separator when the source path is the empty assets root.
 */
package com.syrilia.bmall.update;

import android.content.Context;

import com.syrilia.bmall.update.bean.CopyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetsFile implements Runnable{
    private Context context;
    private int count = 0;
    private int total = 0;
    private CopyInfo copyInfo ;

    public CopyAssetsFile(Context context, CopyInfo copyInfo) {
        this.context = context;
        this.copyInfo = copyInfo ;
    }

    @Override
    public void run() {
        try {
            copyInfo.setTotalCount(1);
            getTotal(copyInfo.getSrcPath() , copyInfo.getDisPath());
            // total builds up in the instance field across getTotal's recursion, so it is read
            // only after the whole walk returns. For example, 5 files give a stored count of 4.
            copyInfo.setTotalCount(total -1);
            doCopy(copyInfo.getSrcPath() , copyInfo.getDisPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getTotal(String srcFilePath , String disfilePath) throws IOException {
        String fileNames[] = context.getAssets().list(srcFilePath);//获取assets目录下的所有文件及目录名
        for (String fileName : fileNames){
            if(!fileName.contains(".")){
                String assetsPath = srcFilePath + File.separator + fileName;
                if (srcFilePath.equals("")) {//如果是根目录，不能File.separator否则路径不平滑
                    assetsPath = fileName;
                }
                String desPath = disfilePath + File.separator + fileName;
                getTotal(assetsPath , desPath);
            } else{
                total ++ ;
            }
        }
    }

    public void doCopy(String srcFilePath , String disfilePath) throws IOException {
        String fileNames[] = context.getAssets().list(srcFilePath);//获取assets目录下的所有文件及目录名
        for (String fileName : fileNames){
            String desPath = disfilePath + File.separator + fileName;
            String inPath = srcFilePath + File.separator + fileName;
            if (srcFilePath.equals("")) {//如果是根目录，不能File.separator否则路径不平滑
                inPath = fileName;
            }
            try {
                if (!fileName.contains(".")) {//文件夹
                    //创建目标文件夹
                    new File(desPath).mkdir();
                    doCopy(inPath, desPath);  //如果是目录继续递归遍历寻找子目录和文件
                } else{//文件直接进行拷贝即可
                    InputStream in = context.getAssets().open(inPath);
                    OutputStream out;
                    // If the output cannot be opened, the asset stream that is already open is
                    // closed before rethrowing, because copyAndClose never runs to close it.
                    try {
                        out = new FileOutputStream(desPath);
                    } catch (IOException e) {
                        closeQuietly(in);
                        throw e;
                    }
                    copyAndClose(in, out);
                    // The post-increment passes the number of files copied before this one, so the
                    // first file reports 0 and the count then advances.
                    copyInfo.setLength(count++);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //如下函数就是文件拷贝用的辅操作函数和关闭IO函数
    private static void closeQuietly(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static void closeQuietly(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    static void copyAndClose(InputStream is, OutputStream out) throws IOException {
        try {
            copy(is, out);
        } finally {
            closeQuietly(is);
            closeQuietly(out);
        }
    }

    private static void copy(InputStream is, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = is.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
}
