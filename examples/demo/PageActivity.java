package demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chinaums.face.sdk.UmsFaceSDKModule;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * The shortest host of the plug-in: a page that holds the module and its instance, and hands the
 * module its activity results, as the hybrid-app runtime does.
 */
public class PageActivity extends Activity {

    public final UmsFaceSDKModule module = new UmsFaceSDKModule();
    /**
     * What the page's script has been answered, in order.
     */
    public final List<Object> answers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The module needs its instance before the script's first call, so it is set at creation.
        module.mWXSDKInstance = new UniSDKInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the module started reach it only through this forward.
        module.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The script's callback for one call: it prints what it receives.
     */
    public UniJSCallback callback(final String call) {
        return data -> {
            // One entry per answer; the examples wait on the list's size.
            answers.add(data);
            System.out.println(call + " -> " + data);
        };
    }
}
