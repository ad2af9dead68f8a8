package com.baidu.idl.face.platform.ui.task;

/**
 * Stand-in for the face-detection library's video task listener.
 */
public interface MediaListener {

    int doInBackground(boolean isCompressFinish);

    void onPostExecute(Integer result);
}
