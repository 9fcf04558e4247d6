/*
 * Records crashes and then passes them on: init keeps the context and the previous default
 * handler, and uncaughtException builds a CrashRecord and, depending on the submit mode, either
 * posts it from a worker thread or saves it locally. The crashing thread busy-waits on the
 * volatile handled flag, set by whichever path finishes, before handing the exception to the
 * previous handler. init must run before a crash is handled, since both the context and the
 * previous handler come from it.
 */
package com.testin.agent.crash;

import android.content.Context;

import com.testin.agent.base.InfoProvider;
import com.testin.agent.common.ErrorLogger;
import com.testin.agent.common.RequestSender;
import com.testin.agent.common.ServiceController;
import com.testin.agent.db.CrashRecord;
import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.entry.NetworkInfo;
import com.testin.agent.utils.AgentSettings;
import com.testin.agent.utils.CrashStorage;
import com.testin.agent.utils.DeviceUtils;
import com.testin.agent.utils.NetworkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 捕获未处理异常的类
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance; //单例对象

	private Context mContext; //上下文引用
	
	private Thread.UncaughtExceptionHandler defaultHandler; //系统默认的UncaughtException处理器
	
	private RequestSender uploader; //请求发送对象
	
	/**
	 * 异常提交模式：立即提交
	 */
	private static final int MODE_SUBMIT = 0;

	/**
	 * 异常提交模式：仅保存
	 */
	private static final int MODE_SAVE = 1;
	
	/**
	 * Volatile so the crashing thread's wait loop sees the write made by the upload thread. Once
	 * set it stays true, so later uncaught exceptions go straight to killProcess.
	 */
	private volatile boolean handled = false; //异常是否已处理完毕标志
	
	/**
	 * 私有构造方法
	 */
	private CrashHandler() {
		if(uploader == null)
			uploader = new RequestSender();
	}
	
	/**
	 * 获取CrashHandler实例，单例模式
     *
	 * @return 返回CrashHandler的单例对象
	 */
	public synchronized static CrashHandler getInstance(){
		if (instance == null){
			instance = new CrashHandler();
		}
		return instance;
	}
	
	/**
     * 初始化异常处理类
     *
	 * @param ctx Context上下文
	 */
	public final void init(Context ctx){
		mContext = ctx;
		// Whatever handler is installed at this moment is kept as the one to delegate to after
		// recording.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); //获取系统默认的UncaughtException处理器
	}
	
	@Override
	public final void uncaughtException(Thread thread, final Throwable ex) {
		
		DeviceUtils.setWorker(null);
		
        //如果异常信息未处理完成
		if (!handled) {
			
			//停止后台任务执行
			ServiceController.stop();
			
			//构建崩溃记录对象
			final CrashRecord record = buildCrashRecord(ex);
			
			//上下文引用
			final Context context = mContext;
			
			// The mode comes from AgentSettings; MODE_SUBMIT (0) tries an upload, MODE_SAVE (1)
			// only writes the record to a local file.
			switch (AgentSettings.getSubmitMode(context)) {
			case CrashHandler.MODE_SUBMIT: //立即提交
				// With a network, the upload runs on a new thread while this thread waits below;
				// the record is saved locally if the status isn't 200, en isn't 0, or anything
				// throws.
				if(NetworkUtils.isNetworkAvailable(context)){ //有网络连接
					
					//获取崩溃信息字符串
					final String crashMsg = CrashStorage.serialize(record);
					
					//提交异常信息
					new Thread(
						new Runnable(){

							@Override
							public void run() {
								
								try{
									DeviceUtils.setWorker(null);
									
									//获取提交超时时间
									int socketTimeout = AgentSettings.getSocketTimeout(context);
									
									//发送POST请求，提交异常信息
									HttpResponse response = uploader.post(NetworkUtils.buildUrl("/cpi/crash"),
																	crashMsg, "submit", socketTimeout);
									
									//请求发送成功
									if(response.getStatusLine().getStatusCode() == 200){
										
										//获取API请求返回结果
										String hr = EntityUtils.toString(response.getEntity(),"UTF-8");
										
										//返回结果转为JSON对象
										JSONObject jo = new JSONObject(hr);
										
										//错误编号
										int en = jo.getInt("en");
										switch(en){
										case 0: //异常上报成功，直接忽略
											break;
										default: //异常上报失败
											CrashStorage.save(context, record); //保存记录到本地文件
											break;
										}
										
									}else{ //请求发送失败
										// Any non-200 status also saves the record locally.
										CrashStorage.save(context, record); //保存记录到本地文件
									}
								}catch(Exception ex){
									//保存记录到本地文件
									CrashStorage.save(context, record);
									ErrorLogger.log(ex);
								}finally{
									handled = true; //标注异常已处理
								}
							}
				
						}
					).start(); //启动提交异常信息线程
					
				}else{ //无网络连接时，保存异常信息
					
					// Set before saving; since saving happens on this same thread, the wait loop
					// below finds it true at once.
					handled = true; //不等待异常提交完成
					
					CrashStorage.save(context, record); //保存记录到本地文件
				}
								
				break;	
			case CrashHandler.MODE_SAVE: //仅保存
				
				try{
					//保存记录到本地文件
					CrashStorage.save(context, record);
				}catch(Exception e){
					ErrorLogger.log(e);
				}finally{
					handled = true;
				}

				break;
				
			default:
				break;
				
			}
			
			//等待异常信息处理完成
			while(!handled){
				// Polls every millisecond until a path sets handled; an interrupt is only logged
				// and the loop goes on.
				try {
					Thread.sleep(1); //休眠一毫秒
				} catch (InterruptedException e) {
					ErrorLogger.log(e);
				}
			}
			
			//已经处理完成后，将未捕获的异常传递给系统默认的异常处理器
			defaultHandler.uncaughtException(thread, ex);
			
		}else{
			//退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
     * 收集设备参数信息，组装并返回崩溃记录对象
     *
	 * @param ex 异常参数
	 * @return 组装的崩溃记录对象
	 */
	private synchronized CrashRecord buildCrashRecord(Throwable ex){

		// Any exception while gathering device, network or process data is logged and the partly
		// filled record is still returned, so the crash is recorded with whatever was collected.
		CrashRecord record = new CrashRecord();
		
		try{
			
			//获取设备信息对象
			DeviceInfo dproperty = InfoProvider.getInstance().getDeviceInfo();
			
			//获取网络信息对象
			NetworkInfo nproperty = InfoProvider.getInstance().getNetworkInfo();
			
			record.setAppId("0"); //appid
			// Seconds since the epoch by integer division, e.g. 1234567 ms gives "1234".
			record.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000)); //记录创建的时间戳（单位：秒）
			record.setQuery("submit"); //查询串
			
			record.setVersion("4.0");
			
			record.setDeviceInfo(dproperty.toJson().toString()); //设备信息
			record.setCpuInfo(DeviceUtils.getCpuInfo().toString()); //cpu信息
			record.setMemoryInfo(DeviceUtils.getMemoryInfo().toString()); //内存信息

			record.setNetworkInfo(nproperty.toJson().toString()); //网络信息
			record.setPackageInfo(DeviceUtils.getPackageInfo(mContext)); //软件包信息
			record.setThrowableInfo(DeviceUtils.getThrowableInfo(ex)); //异常信息
			record.setProcessInfo(DeviceUtils.getRunningProcesses(mContext)); //运行进程信息
			
			record.setCustomLog(CrashStorage.getCustomLog().toString());
			
			record.setFrameRate(0); //帧率初始取值为0
			
			record.setCustomVersion(AgentSettings.getCustomVersion(mContext));
			
		}catch(Exception e){
			ErrorLogger.log(e);
		}
		
		return record;
	}
	
}
