package com.pritadex.antivirus;

public class ariaJNI {

    public native String CopyFile(String path, int mode);

    public native String Certification(String data);

    public native String CountObjects(int mode);

    public native String ExistFile(String path, int mode);

    public native String GetEngineStatus(int mode);

    public native String GetLogs(int mode);

    public native String GetNetwork(int mode);

    public native String GetPackagePathName(String packageName);

    public native String GetStatus(int mode);

    public native String GetVersion(int mode);

    public native String Modify(int mode, int option);

    public native String PackageBuild(int mode, String data);

    public native String Permissions(int mode, int option);

    public native String RootingCheck(int mode);

    public native String ScanObjects(int mode, int option);

    public native String ScanObjectsThread(int mode, int option);

    public native String ScanPackage(String path, int mode);

    public native String SetEnv(String env);

    public native String SetLogs(String tag, String message, int mode);

    public native String StopUpdate();

    public native String TaskMgr(int mode, int option);

    public native String UpdateEngine(Object context, String source, String target, int mode, int option);

    static {
        System.loadLibrary("aria");
    }
}
