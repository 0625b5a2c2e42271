/*
 * Checked exception for the download pipeline that carries a numeric error code along with its
 * message. The codes are negative and grouped by hundreds: small values for bad input or missing
 * data, -100s for network, -200s for files and storage, -300 for the database and -400s for
 * download threads. getExceptionMsg maps a code to a short user-facing message, and getCode
 * returns the code given at construction.
 */
package com.melsavio.downloader;

public class DownloadException extends Exception{
    /**
     * 漫画id不正确（小于等于0）
     */
    public static final int ERROR_INVALIDATE_COMICID = -1;
    /**
     * 章节id不正确（小于等于0）
     */
    public static final int ERROR_INVALIDATE_CHAPTERID = -2;
    /**
     * 漫画是本地数据库存在漫画，但是没有章节详情数据
     */
    public static final int ERROR_CHAPTERDETAIL_NULL = -3;
    /**
     * 漫画在本地数据库中存在漫画数据，但是没有章节详情数据
     */
    public static final int ERROR_CHAPTERDETAIL_NOT_FOUND = -4;
    /**
     * 在本地数据库中不存在漫画数据
     */
    public static final int ERROR_COMICINFO_NOT_FOUND = -5;
    /**
     * 下载范围超出了章节内容的范围，章节不完整
     */
    public static final int ERROR_RANGE_OUT_OF_BOUND = -6;

    public static final int ERROR_ENTITIY_REQUEST = -7;

    public static final int ERROR_ZIPTASK_NOT_AVAILABLE = -8;

    public static final int ERROR_CONTENT_LENGTH_ERROR = -9;
    /**
     * 参数不正确
     */
    public  final static int ERROR_PARAMS_NULL = -10;
    /**
     * 游戏信息没有找到
     */
    public static final int ERROR_GAMEINFO_NOTFOUND = -11;

    /**
     * 不支持的网络状态
     */
    public static final int ERROR_NET_ERROR = -100;
    /**
     * 网络未连接
     */
    public static final int ERROR_NET_NOT_CONNECTED = -101;

    /**
     * 连接超时
     */
    public static final int ERROR_NET_CONNECT_TIMEOUT = -102;
    /**
     * 网络返回错误代码
     */
    public static final int ERROR_NET_RESPONSE_ERROR_CODE = -103;
    /**
     * 网络访问的链接错误
     */
    public static final int ERROR_NET_URL_ERROR = -104;




    /**
     * 下载: 创建文件失败
     */
    public static final int ERROR_FILE_CREATE_FAILED = -200 ;
    /**
     * 下载: 文件读写出现异常情况
     */
    public static final int ERROR_FILE_IO_EXCEPTION = -201 ;
    /**
     * 下载: 文件不存在
     */
    public static final int ERROR_FILE_NOT_EXSIT = -202 ;
    /**
     * 解压压缩文件失败
     */
    public static final int ERROR_FILE_UNZIP_FAILED = -203 ;
    /**
     * 下载：磁盘空间不足
     */
    public static final int ERROR_DISK_SPACE_NOT_ENOUGH = -204 ;
    /**
     * 下载：SDCard不存在
     */
    public static final int ERROR_SDCARD_NOT_FOUND = -205 ;

    /**
     * 下载：数据库出现异常
     */
    public static final int ERROR_DB_ERROR = -300;


    /**
     * 下载：多次（超过最大次数）重试失败
     */
    public static final int ERROR_THREAD_DOWNLAOD_RETRY_OVER = -400;

    /**
     * 下载：启动线程下载失败
     */
    public static final int ERROR_THREAD_DOWNLAOD_START_FAILED = -401;

    /**
     * Set only by the constructor, and any int is stored, not only the constants above.
     */
    private int code;

    public DownloadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public static String getExceptionMsg(int what) {
        String errMsg = null;
        // The range covers only -102 to -100, so -103 and -104 fall through to the generic
        // message. Any code not matched here, including 0 or positive values, also gets the
        // generic message.
        if (what <= DownloadException.ERROR_NET_ERROR &&
                what >= DownloadException.ERROR_NET_CONNECT_TIMEOUT) {
            errMsg = "网络抽风了";
        } else if (what == DownloadException.ERROR_DISK_SPACE_NOT_ENOUGH) {
            errMsg = "手机内存不足";
        }else if (what == ERROR_FILE_CREATE_FAILED) {
            errMsg = "无法写入sd卡";
        }else if (what == ERROR_FILE_UNZIP_FAILED) {
            errMsg = "数据错误，请重新下载";
        }  else {
            errMsg = "下载失败";
        }

        return errMsg;
    }


    public int getCode() {
        return code;
    }

    public String recordStackInfo() {
        return new Throwable().getLocalizedMessage();
    }

}
