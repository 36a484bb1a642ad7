/*
 * Downloads a file, an APK, from the url extra into a folder on external storage, shows progress
 * in an ongoing notification and opens the package installer when done. onStartCommand prepares
 * the notification and the target file, then starts a DownloadAsync task and a watchdog thread
 * side by side. The two share the monitoring and downloading flags: the watchdog clears
 * downloading when the file stops growing, the task then gives up with REDOWNLOAD, and
 * onPostExecute starts a fresh task. Every other outcome cancels the notification and stops the
 * service.
 */
package cn.net.fendario.xrbridge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;

import com.caltario.text.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件名: DownloadService.java 文件描述: 下载APK软件
 */
public class DownloadService extends Service {

    /** 下载状态监听标志 */
    private boolean monitoring = true;

    /** 下载标志 */
    private boolean downloading = true;

    /** 通知管理器 */
    private NotificationManager notificationManager;

    /** 通知对象 */
    private Notification updateNotification;

    /** 自定义通知 */
    private RemoteViews remoteViews;

    /** 保存的文件 */
    private File file = null;

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent skips all work and leaves the service to the default start handling.
        if (intent != null) {
            try {

                Toast.makeText(getApplicationContext(), "开始下载！", Toast.LENGTH_SHORT).show();

                String url = intent.getStringExtra("url");

                // 获取通知管理器对象
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                updateNotification = new Notification();
                updateNotification.icon = R.drawable.icon;
                // FLAG_NO_CLEAR keeps the user from swiping the progress notification away; it is
                // removed in onPostExecute.
                updateNotification.flags |= Notification.FLAG_NO_CLEAR;
                // 设置下载进度
                remoteViews = new RemoteViews(getPackageName(), R.layout.download_notifaction);
                // Attached here only on 2.x releases; updateNotifaction attaches the same view on
                // every call regardless of version.
                if (!StringUtil.isEmptyOrNull(Build.VERSION.RELEASE) && Build.VERSION.RELEASE.startsWith("2")) {
                    updateNotification.contentView = remoteViews;
                }

                // Without mounted external storage, file stays null, so the watchdog loop exits at
                // once and the task returns NO_SDCARD.
                File directory = getDirectory();
                if (directory != null) {
                    // 创建目录
                    File fileDir = new File(directory, "xrbridge");
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    // 创建文件
                    file = new File(fileDir, url.substring(url.lastIndexOf("/") + 1, url.length()));
                    // The name is the part of the URL after the last slash, e.g. ".../app-2.apk"
                    // gives "app-2.apk". An old copy is deleted so the watchdog starts from an
                    // empty file.
                    if (file.exists()) {
                        file.delete();
                    }
                }

                DownloadAsync async = new DownloadAsync();
                async.execute(url);

                // Watchdog that checks the file length once a second. time stays 0 until the first
                // bytes arrive, so a download that never starts is never timed out. The check
                // compares whole minutes: a last change in minute 600 and a current minute of 606
                // gives 6 > 5, so it fires after somewhat more than five minutes without growth.
                new Thread(new Runnable() {
                    private long size;

                    private long time;// 上次文件大小改变的时间

                    @Override
                    public void run() {
                        while (monitoring && file != null) {
                            if (size != file.length()) {// 大小改变则更新并重置时间
                                size = file.length();
                                time = System.currentTimeMillis();
                            } else {
                                if (time > 0 && System.currentTimeMillis() / 60000 - time / 60000 > 5) {// 如果间隔大于5分钟没改变，就停止下载
                                    downloading = false;
                                }
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }).start();

                // Shows the notification at 1% before any bytes arrive.
                updateNotifaction(1);
            } catch (Exception e) {
                FaultCollectUtil.regAndSendErrRec(getApplicationContext(), e);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 方法描述: updateNotifaction(更新下载条) 说明: 更新通知，设置通知栏的下载进度
     */
    private void updateNotifaction(int progress) {

        // 改变下载列表的进度条
        remoteViews.setProgressBar(R.id.donwload_notifaction_progressBar, 100, progress, false);

        updateNotification.contentView = remoteViews;

        // On 2.x, title and text are filled through setLatestEventInfo with a PendingIntent that
        // wraps an empty Intent.
        if (!StringUtil.isEmptyOrNull(Build.VERSION.RELEASE) && Build.VERSION.RELEASE.startsWith("2")) {
            // 要显示的Activity；实例化新意图change
            Intent nullIntent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nullIntent, 0);
            // 通知公告栏;弹出框标题;需要显示的内容;
            updateNotification.setLatestEventInfo(this, "新睿桥牌", "正在为您下载新版新睿桥牌", pendingIntent);
        }

        // 发出状态栏通知
        notificationManager.notify(R.string.app_name, updateNotification);
    }

    /**
     * 方法描述: getDirectory(获取SD卡路径) 说明: 获取SD卡路径，如果没有SD卡，返回null
     */
    private File getDirectory() {
        File file = null;
        // Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
        boolean sd = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sd) {
            file = Environment.getExternalStorageDirectory();
        }
        return file;
    }

    /**
     * 文件名: DownloadService.java 文件描述: 下载APK软件AsyncTask
     */
    class DownloadAsync extends AsyncTask<String, Integer, Integer> {

        /**
         * Result codes returned by doInBackground and switched on in onPostExecute.
         */
        private static final int SUCCESS = 0;

        private static final int FAIL = -1;

        private static final int NO_SDCARD = -2;

        private static final int REDOWNLOAD = -3;

        private String urlStr;

        /**
         * Total bytes from Content-Length; HttpURLConnection gives -1 when the header is absent,
         * which turns off progress updates.
         */
        private long all = 0;

        /**
         * Time of the last notification update, used to throttle updates.
         */
        private long lastupdate = 0;

        @Override
        protected Integer doInBackground(String... params) {
            InputStream is = null;
            BufferedOutputStream bos = null;
            HttpURLConnection httpConn = null;
            URL url = null;
            int res = FAIL;
            urlStr = params[0];
            // Checked before connecting, so no network work is done without a target file.
            if (file == null) {
                return NO_SDCARD;
            }
            try {
                url = new URL(urlStr);
                httpConn = (HttpURLConnection) url.openConnection();
                int code = httpConn.getResponseCode();
                // Any status other than 200 leaves res at FAIL without reading the body.
                if (code == HttpURLConnection.HTTP_OK) {
                    is = httpConn.getInputStream();
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    all = httpConn.getContentLength();
                    byte[] buf = new byte[1024];
                    int length = 0;
                    int now = 0;
                    while ((length = is.read(buf)) != -1) {
                        // Checked after each read of up to 1024 bytes. Once the watchdog clears
                        // downloading, the partial file is abandoned and the finally block still
                        // closes everything; the next task's FileOutputStream truncates the file.
                        if (!downloading) {// 下载失败就重新下载
                            return REDOWNLOAD;
                        }
                        now += length;
                        // 广播下载进度
                        publishProgress(Integer.valueOf(now));
                        bos.write(buf, 0, length);
                    }
                    res = SUCCESS;
                }
            } catch (Exception e) {
                FaultCollectUtil.regAndSendErrRec(getApplicationContext(), e);
                Log.e(DownloadService.class.getSimpleName(), "下载apk失败！", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
            return res;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Percent is bytes so far / total * 100, e.g. 512000 of 2048000 gives 25. The
            // notification is posted at most once per 500 ms.
            if (all > 0) {
                int progress = (int) (values[0].intValue() * 1.0 / all * 100);
                if (System.currentTimeMillis() - lastupdate > 500) {
                    updateNotifaction(progress);
                    lastupdate = System.currentTimeMillis();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // SUCCESS opens the system installer for the saved file in a new task.
            switch (result) {
                case SUCCESS:// 下载成功，安装
                    Intent installIntent = new Intent("android.intent.action.VIEW");
                    installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);

                    monitoring = false;
                    break;
                case FAIL:
                    Toast.makeText(getBaseContext(), "下载失败 ，请稍候再试！", Toast.LENGTH_SHORT).show();
                    break;
                case NO_SDCARD:
                    Toast.makeText(getBaseContext(), "下载失败，没有找到SD卡！", Toast.LENGTH_SHORT).show();
                    break;
                // Starts a new task for the same URL, resets both flags and returns before the
                // cleanup, so the notification and the service stay alive.
                case REDOWNLOAD:// 下载失败原因是时间太久，启动重新下载
                    new DownloadAsync().execute(urlStr);
                    downloading = true;
                    monitoring = true;
                    return;
            }
            // Clearing monitoring lets the watchdog thread end; the notification is then removed
            // and the service stops itself.
            monitoring = false;
            notificationManager.cancel(R.string.app_name);
            // 关闭服务
            stopSelf();
        }
    }
}
