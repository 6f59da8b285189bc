/*
 * Writes crash traces and text entries as one delimited line each into a log file under external
 * storage, reads them back, and uploads either that file or every file in the directory as
 * multipart form files through HttpSend. The inner FileManager owns the current log file: it
 * creates the directory and file, writes a header line once, and appends entries. FilesManager
 * keeps a snapshot of the directory listing for batch upload and deletion. initManager runs before
 * each FileManager use, while sendFiles and deleteFiles only work after initFilesManager has built
 * mFilesManager.
 */
package com.zentero.framework.crashcatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.NetConnectManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/*处理log的dump、读等操作，发送交给HttpSend处理*/
public class ErrorLogUtil {
    private static final String TAG = "errorLogUtil";
    /**
     * Evaluated once when the class loads; file paths are built by plain string concatenation with
     * this value, so the trailing slash is what separates directory and file name.
     */
    public final static String PATH = Environment.getExternalStorageDirectory().toString()+"/CrashCatcher/";  //Log文件存储路径  
    public static String BASE_NAME = "ErrorLog";  // 所有的文件的基础名
    /**
     * Read by initManager only when it builds a new FileManager, so changing it takes effect at
     * the next rebuild, not on the file already open.
     */
    public static String NAME = BASE_NAME;        //log文件名
	/**
	 * Shared-preferences key under which getDuration stores a seconds-since-epoch value as a
	 * string.
	 */
	public static final String send_time = "SEND_TIME";
    
    /**
     * Each entry is appended as key followed by value to every line dumpSingleLine writes; values
     * are cast to String there.
     */
    private HashMap mContentMap = null;
    /**
     * Passed unchanged to HttpSend.post as the form parameters of every upload.
     */
    private HashMap mParamMap = null;
    private FileManager mFileManager = null;
    private FilesManager mFilesManager = null;
    Context mContext = null;
    private String URLString = "http://crashlog.example/upload/do";  // 上传的目的地址
    /**
     * Handed to each new HttpSend in sendFile and sendFiles.
     */
    private String mSeckey = null;
    
    /**
     * 构造函数
     * @param context
     * @param contentMap
     * @param paramMap
     * @param seckey
     */
    public ErrorLogUtil(Context context, HashMap contentMap, HashMap paramMap, String seckey) {
        this.mContext = context;
        this.mContentMap = contentMap;
        this.mParamMap = paramMap;
        this.mSeckey = seckey;
    }
    
    /**
     * 初始化mFileManager，日志文件被删除后重建
     */
    private void initManager(){
        // Rebuilding when the file is gone means that after deleteFile, or an external delete, the
        // next dump recreates the file with a fresh header.
        if(mFileManager == null || !mFileManager.getFile().exists())
            mFileManager = new FileManager(PATH, NAME);
    }
    
    /**
     * 删除当前的单个文件
     * @return
     */
    public boolean deleteFile() {
    	// After a successful delete mFileManager still refers to the deleted file; the next
    	// initManager call sees it missing and replaces it.
    	boolean success = false;
    	if(null != mFileManager) {
    	    if(mFileManager.deleteFile())
    	        success = true;
    	}
    	else
    	    LogUtil.w(TAG, "deleteFile, mFileManager == null, failed.");

		return success;
	}
    
    /**
     * 删除当前log文件夹中的所有文件
     * @return
     */
    public boolean deleteFiles(){
        boolean success = false;
        if(null != mFilesManager) {
            if(mFilesManager.deleteFiles())
                success = true;
        }
        else
            LogUtil.w(TAG, "deleteFile, mFileManager == null, failed.");

        return success;
    }
    
	public boolean dumpLog(String text){
		boolean success = false;
		
        // A null text is rejected here, before initManager, so no file is created for it.
        if(text == null){
            LogUtil.w(TAG, "dumpLog, ex is null!");
            return success;
        }
	    // Guarantees mFileManager exists and points at an existing file before the append.
	    initManager();
		if (!mFileManager.dumpSingleLine(text)) {
            LogUtil.w(TAG, "dumpLog, dumpSingleLine failed!");
		} 
		else {
			success = true;
		}
		return success;
	}
	
    /**
     * Formats the throwable and its cause chain into one text block and appends it as a single
     * entry, like dumpLog(String).
     */
    public boolean dumpLog(Throwable ex) {
        boolean success = false;
        
        if(ex == null){
            LogUtil.w(TAG, "dumpLog, ex is null!");
            return success;
        }
        initManager();
        
        // 取出bug信息 
        StringWriter sw = new StringWriter();
        StringBuffer buf = new StringBuffer();
        PrintWriter pw = new PrintWriter(sw);
        // The full trace of ex goes to the writer first; the loop below then writes the trace of
        // each cause in turn to the same writer, so everything lands in one entry.
        ex.printStackTrace(pw);

        // 判断是否有cause 
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        buf.append(sw.toString());
        
        if(!mFileManager.dumpSingleLine(buf.toString())){
            LogUtil.w(TAG, "dumpLog, dumpSingleLine failed!");
        }
        else{
           success = true;
        }
        
        return success;
    }
    
    /**
     * 从记录在sp中的发送时间到这次间隔了多长时间
     * @return second
     */ 
	public int getDuration(){
		// The first call, with nothing stored, saves the current seconds and returns 0; later
		// calls return now minus the stored value, e.g. stored 1000 and now 1600 gives 600. This
		// method writes the key only when it is absent.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);  
		String last_sendTime = null;
		last_sendTime = sp.getString(send_time, "0");
		if("0".equals(last_sendTime)){  //sp中还没有记录时间，保存当前时间
			SharedPreferences.Editor editor = sp.edit();
			long cur_time_s = System.currentTimeMillis() / 1000;
			editor.putString(send_time, Long.toString(cur_time_s));
			editor.commit();
			return 0;
		}
		else{  //已有记录，计算与当前时间的间隔
			// Both operands are in seconds, and the difference is cast to int.
			int duration = (int)(System.currentTimeMillis() / 1000 - Long.parseLong(last_sendTime));
			return duration;
		}
	}
    
    
    /**
     * 判断当前日志文件是否存在
     * @param dir_path
     * @param log_name
     * @return
     */
	public boolean ifLogFileExist(String dir_path, String log_name){
    	// dir_path and log_name are concatenated directly, so dir_path must end with a separator,
    	// as PATH does.
    	boolean flag = false;
    	File dir = new File(dir_path);
    	if(!dir.exists()){
            LogUtil.w(TAG, "ifLogFileExist, dir not exist.");
    		return flag;
    	}
    	File file = new File(dir_path + log_name);
    	if(!file.exists()){
    	    LogUtil.w(TAG, "ifLogFileExist, file not exist.");
    		return flag;
    	}
        LogUtil.w(TAG, "ifLogFileExist, file exist.");
    	flag = true;
    	return flag;
    }
	
	/**
	 * 只负责初始化只初始化一次的FilesManager
	 */
	public void initFilesManager(){
	    // The listing is taken once at construction; files created afterwards are not added, and
	    // updateFilesManager only removes entries.
	    if(mFilesManager == null)
	        mFilesManager = new FilesManager(PATH);
	}
	
	/**
	 * 读操作，打印文件头和日志内容
	 */
	public void readFile(){
	    // Ensures the file exists, creating it with a header if needed, before both reads.
	    initManager();
        LogUtil.w(TAG, "readFile, head is : " + mFileManager.readHeader());
        LogUtil.w(TAG, "readFile, errorlog is : " + mFileManager.readErrorLog());
    }
    
    /**
     * 单文件发送文件
     * @return
     */
	public boolean sendFile(){
		// Posts only when the network is connected; otherwise it returns false without trying.
		// Exceptions are caught and also give false. The file is not deleted here after a
		// successful send.
		boolean success = false;
		initManager();
		try{
			long millis = System.currentTimeMillis();
			HttpSend hs = new HttpSend(mSeckey);
			// The upload name is the file name with the current millis appended, e.g. name
			// "ErrorLog" and millis 123456 give "ErrorLog123456".
			FormFile formfile = new FormFile(mFileManager.getFileName()+millis, mFileManager.getFile(), null, null);
			if(NetConnectManager.isNetworkConnected(mContext))
			    success = hs.post(mContext, URLString, mParamMap, formfile);
		}
		catch(Exception e){
			e.printStackTrace(); 
		}
		if(success)
		    LogUtil.w(TAG, "sendFile success.");
		else
		    LogUtil.w(TAG, "sendFile failed.");
		return success;
	}
	
	/**
	 * 更新FilesManager中的信息 
	 */
	public void updateFilesManager(){
	    if(mFilesManager != null)
	        mFilesManager.updateFilesInfo();
	}
    
    /**
     * 多文件发文件
     */
	public boolean sendFiles(){
		boolean success = false;

		try{
			// Nulls entries whose files have been deleted so the loops below skip them.
			updateFilesManager();  //更新mFilesManager中的信息，因为log文件可能会有删除等操作。
            HttpSend hs = new HttpSend(mSeckey);
            FormFile formfiles[] = null;
            int file_num = 0;
            // Counts the non-null slots so formfiles holds exactly the files that still exist.
            for(int i = 0; i < mFilesManager.getFiles().length; ++i){
                if(mFilesManager.getFiles()[i]!= null)
                    ++file_num;
            }
            LogUtil.w(TAG, "sendFiles, files num are : " + file_num);
            formfiles = new FormFile[file_num];
            // i indexes the compact formfiles array while j walks the full file array; e.g. files
            // [a, null, b] give file_num 2, i=0 takes a at j=0, and i=1 skips j=1 to take b at
            // j=2.
            for(int i = 0, j = 0; i < formfiles.length; ++i, ++j){
                long dateTaken = System.currentTimeMillis();
                LogUtil.w(TAG, "sendFiles, dateTaken is : " + dateTaken);
                
                //查找并跳过空的文件，因为在建立formfiles时去掉了空元素。
                while(mFilesManager.getFiles()[j] == null){
                    ++j;
                }
                LogUtil.w(TAG, "sendFiles, file_num is : " + j);
                // Send name is base name plus millis plus index, e.g. "ErrorLog", 123456 and 0
                // give "ErrorLog1234560".
                formfiles[i] = new FormFile(mFilesManager.getFilesName()[j]+dateTaken + i, mFilesManager.getFiles()[j], null, null);
            }
            if(NetConnectManager.isNetworkConnected(mContext))
                success = hs.post(mContext, URLString, mParamMap, formfiles);
		}
		catch(Exception e){
			e.printStackTrace(); 
		}
		if(success)
		    LogUtil.w(TAG, "sendFiles success.");
        else
            LogUtil.w(TAG, "sendFiles failed.");
		return success;
	}
	
	/** 
	 * 此管理其只管理一个单文件
	 *
	 */
	private class FileManager{
	    /**
	     * Creates the directory and file when missing, writes a header only for a newly created
	     * file, and appends entries; an existing file is reused as it is.
	     */
	    private File mFile;
	    
        public static final String mFileCreateTime = "FILE_CREATE_TIME";
	    public static final String mFileCreateSeconds = "FILE_CREATE_SECONDS";
	    public static final String mLogCreateTime = "LOG_CREATE_TIME";
	    public static final String mLogCreateSeconds = "LOG_CREATE_SECONDS";
        /**
         * Separates the fields within one line; every field written here is followed by it.
         */
        private final String mDivider = "*^*";
        /**
         * Replaces each newline in an entry, so every entry stays one physical line, which the
         * line-based readers rely on.
         */
        private final String mBr = "@_@";

        private final String TAG = "FileManager";
        
	    public FileManager(String path, String fileName){
	        LogUtil.w(TAG, "FileManager, enter FileManager.");
	        LogUtil.w(TAG, "FileManager, path is : " + path);
	        LogUtil.w(TAG, "FileManager, name is : " + fileName);
	        File dir = null;
	        if(path != null)
	            dir = new File(path);
            if (dir!=null && !dir.exists()) {  
                dir.mkdirs();
            }
            
            mFile = new File(path + fileName);
	        // The header is written only right after creation, so an existing file keeps its first
	        // line as the header.
	        if (!mFile.exists()) {// 文件不存在  
	            try {  
	                mFile.createNewFile();  
	                LogUtil.w(TAG, "FileManager, createNewFile success.");
	                createHeader();
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }
        }
	    
	    /**
	     * 创建文件头
	     */
	    private void createHeader(){
	        // Writes one line: FILE_CREATE_TIME plus the formatted time, FILE_CREATE_SECONDS plus
	        // the current milliseconds, each followed by the divider. The stream is not in append
	        // mode, so it replaces the file's contents; it is only called on a just-created file.
	        if(mFile == null || !mFile.isFile() || !mFile.exists()){
	            LogUtil.w(TAG, "createHeader, mFile is null or can't write!");
	            return;
	        }
	        StringBuilder header = new StringBuilder();
	        long millis = System.currentTimeMillis();     //毫秒
	        Date d = new Date(millis); 
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);//设置日期格式
        	String time = sdf.format(d);  
	        if(time != null){
	            header.append(mFileCreateTime);
	            header.append(time);
	            header.append(mDivider);
	        }
	        String seconds = Long.toString(millis);      //将当前时间的毫秒转成字符串
	        if(seconds != null){
	            header.append(mFileCreateSeconds);
	            header.append(seconds);
	            header.append(mDivider);
	        }
	        header.append("\n");
	        // try-with-resources closes the writer even if write throws.
	        try (OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8")) {  
                output.write(header.toString());  
                output.close();  
                LogUtil.w(TAG, "createHeader success.");
            } catch (Exception e) {  
                e.printStackTrace();  
            }
	    }
	    
	    public boolean deleteFile() {
	    	boolean success = false;
	    	if(null != mFile && mFile.isFile() && mFile.exists() && mFile.delete()) {
				LogUtil.w(TAG, "deleteFile, success.");
				success = true;
			}
			else
			    LogUtil.w(TAG, "deleteFile, failed!");
			return success;
		}
	    
	    /**
	     * Appends one line: LOG_CREATE_TIME with the time, LOG_CREATE_SECONDS with the
	     * milliseconds, each content-map key and value, then the text with "\n" replaced by the
	     * line-break marker and a final divider, e.g. text "a\nb" is stored as "a@_@b".
	     */
	    public boolean dumpSingleLine(String singleLine){
	        boolean success = false;
	        if(singleLine == null || mFile == null || !mFile.isFile() || !mFile.exists()){
                LogUtil.w(TAG, "dumpSingleLine, mFile is null or can't write!");
	            return success;
	        }
	        StringBuilder errorLog = new StringBuilder();
	        long millis = System.currentTimeMillis();     //毫秒
	        Date d = new Date(millis); 
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);//设置日期格式
        	String time = sdf.format(d);
	        if(time != null){
	            errorLog.append(mLogCreateTime);
	            errorLog.append(time);
	            errorLog.append(mDivider);
	        }
	        String seconds = Long.toString(millis);      //将当前时间的毫秒转成字符串
	        if(seconds != null){
	            errorLog.append(mLogCreateSeconds);
	            errorLog.append(seconds);
	            errorLog.append(mDivider);
	        }
	        // HashMap iteration order is unspecified, so the order of these fields can differ
	        // between entries.
	        if(mContentMap != null){  //向异常log中加入信息
	            for (Object name : mContentMap.keySet()) {  
	                errorLog.append(name);  
	                errorLog.append((String)mContentMap.get(name));  
	                errorLog.append(mDivider);  
	            }
	        }
            errorLog.append(singleLine.replace("\n", mBr));  
            errorLog.append(mDivider); 
            errorLog.append("\n"); 
            try (OutputStreamWriter output = new OutputStreamWriter(
                        new FileOutputStream(mFile, true), "UTF-8")) { // 如果此项为空，则字串乱码
                output.write(errorLog.toString());  
                output.close();  
                LogUtil.w(TAG, "dumpSingleLine success.");
                success = true;
            } catch (Exception e) {
                e.printStackTrace();  
            }
	        return success;
	    }
	    
	    public File getFile(){
	        return mFile;
	    }
	    
	    public String getFileName(){
	        return mFile !=null ? mFile.getName() : null;
	    }
	    
	    /**
	     * Returns every line except those containing FILE_CREATE_TIME, joined with no separator
	     * because readLine strips line ends, so entries follow one another directly. Returns null
	     * if the file is missing or reading fails.
	     */
	    public String readErrorLog(){
	        if(mFile == null || !mFile.isFile() || !mFile.exists()){
	            System.out.println("readHeader, mFile can't read.");
	            return null;
	        }

	        try (InputStreamReader input = new InputStreamReader(new FileInputStream(mFile), "UTF-8")) {  
	            BufferedReader reader = new BufferedReader(input);  
	            String line = null;  
	            StringBuilder line_all = new StringBuilder();
	            try {  // 跳过包含文件创建时间的文件头
	                while ((line = reader.readLine()) != null) {  
	                    if(!line.contains(mFileCreateTime)){
	                        line_all.append(line);
	                    }
	                } 
	                reader.close();
	                input.close();
	                LogUtil.w(TAG, "readErrorLog success.");
	                return line_all.toString();
	            } catch (IOException e1) {
	                e1.printStackTrace();
                }
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }
	        
	        return null;
	    }
        
        /**
         * Returns only the first line, which createHeader wrote; an empty file gives null.
         */
        public String readHeader(){
            if(mFile == null || !mFile.isFile() || !mFile.exists()){
                System.out.println("readHeader, mFile can't read.");
                return null;
            }

            String line = null;
            try (InputStreamReader input = new InputStreamReader(new FileInputStream(mFile), "UTF-8")) {  
                BufferedReader reader = new BufferedReader(input);  
                try {
                    line = reader.readLine();
                    reader.close();
                    input.close();
                    LogUtil.w(TAG, "readHeader success.");
                } catch (IOException e1) {
                    e1.printStackTrace();
                    line = null;
                }
                
            } catch (Exception e) {  
                e.printStackTrace();  
            }
            return line;
        }
	    
        /**
         * Reads the whole file keeping the last line seen, i.e. the latest entry, or the header
         * when no entries exist; an empty file gives null.
         */
        public String readLastLine(){
            if(mFile == null || !mFile.isFile() || !mFile.exists()){
                System.out.println("readHeader, mFile can't read.");
                return null;
            }

            String line = null;
            String last_line = null;
            try (InputStreamReader input = new InputStreamReader(new FileInputStream(mFile), "UTF-8")) {  
                BufferedReader reader = new BufferedReader(input);   
        
                try {  
                    while ((line = reader.readLine()) != null) {  
                        last_line = line;
                    }
                    reader.close();
                    input.close();
                    LogUtil.w(TAG, "readLastLine success.");
                } catch (IOException e1) {
                    e1.printStackTrace();
                    last_line = null;
                }
                
            } catch (Exception e) {  
                e.printStackTrace();  
            }
            return last_line;
        }
	}
	
	/**
	 * 此管理器管理一组文件
	 *
	 */
	private class FilesManager{
	    /**
	     * Parallel to mFiles by index; updateFilesInfo nulls only mFiles, so the same index still
	     * gives the right name in sendFiles.
	     */
	    private String[] mFilesName = null;
	    private File[] mFiles = null;
	    
	    
	    public FilesManager(String dir_path){
	        LogUtil.w(TAG, "FilesManager, enter FileManager.");
	        LogUtil.w(TAG, "FileManager, path is : " + dir_path);
	        File dir = null;
	        if(dir_path != null)
	            dir = new File(dir_path);
	        // With a missing directory both arrays stay null, so deleteFiles returns false and
	        // getFiles returns null.
	        if(dir == null || !dir.exists()){
	            LogUtil.w(TAG, "FilesManager, dir not exits.");
	            return;
	        }
	        mFiles = dir.listFiles();
	        
	        mFilesName = new String[mFiles.length];
	        for(int i = 0; i < mFilesName.length; ++i){
	            mFilesName[i] = new String(mFiles[i].getName());
	        }
	    }

	    /**
	     * Returns true only when every slot held an existing regular file and each delete
	     * succeeded; a null slot or a subdirectory counts as failure. An empty array returns true.
	     * Deleted entries are left in the array.
	     */
	    public boolean deleteFiles(){
	        boolean success = false;
	        if(mFiles == null){
                LogUtil.w(TAG, "deleteFiles, mFiles == null.");
	            return success;
	        }
	        boolean all_delete = true;
	        for(int i = 0; i < mFiles.length; ++i){
	            if(mFiles[i] != null && mFiles[i].isFile() && mFiles[i].exists()){
                    LogUtil.w(TAG, "deleteFiles, file name : " + mFiles[i].getName());
	                if(!mFiles[i].delete())
	                    all_delete = false;
	            }
                else
                    all_delete = false;
	        }
            if(all_delete){
                LogUtil.w(TAG, "deleteFiles, success.");
                success = true;
            }
            else
                LogUtil.w(TAG, "deleteFiles, failed, not all delete.");
	        return success;
	    }
	    
	    public File[] getFiles(){
	        return mFiles;
	    }
	    
	    public String[] getFilesName(){
	        return mFilesName;
	    }
	    
	    /**
	     * file数组中的文件可能已经被删除，所以此函数把这种异常文件置空
	     */
	    public void updateFilesInfo(){
	        if(mFiles == null){
	            return;
	        }
	        for(int i = 0; i < mFiles.length; ++i){
	            if(mFiles[i] == null){
                    LogUtil.w(TAG, "updateFilesInfo, file: " + i + " null.");
	            }
	            else if(!mFiles[i].isFile()){
                    LogUtil.w(TAG, "updateFilesInfo, file: " + i + " not file.");
	                mFiles[i] = null;
                }
	            else if(!mFiles[i].exists()){
                    LogUtil.w(TAG, "updateFilesInfo, file: " + i + " not exits.");
	                mFiles[i] = null;
	            }
	        }
	    }
	}
}
