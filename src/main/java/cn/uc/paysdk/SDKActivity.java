package cn.uc.paysdk;

import android.app.Activity;

/**
 * 核心模块的页面(如支付页)所在的Activity, 由SdkListener以模块传入的intent启动
 */
public class SDKActivity extends Activity {
}
