/*
 * Checks the session guard and the response envelope every answer passes through. The first two
 * tests launch the main screen with the AppHarness helpers and read the next started intent. They
 * expect the login screen with the clear-task flag, both when no session is stored and when the
 * stored one is rejected. The second test also opens that login screen to see the stored id
 * removed. The third feeds raw JSON bodies through the Retrofit converter that BaseRetrofitManager
 * supplies and compares the parsed status and error text.
 */
package com.brivatix.sqk;

import android.content.Intent;

import com.brivatix.sqk.activity.LoginActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.network.BaseRetrofitManager;
import com.brivatix.sqk.network.bean.base.BaseResponse;
import com.brivatix.sqk.network.bean.enums.ResponseStatus;
import com.brivatix.sqk.network.cache.LoginCache;

import org.junit.Test;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A7 guarded screens, A8 session expiry, and the response envelope the app reads every answer through. */
public class SessionTest extends AppHarness {

    @Test
    public void protectedScreenWithoutSessionGoesToLogin() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masks only the clear-task bit, so other flags on the intent don't affect the check.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void sessionUnknownToServerSendsOpenScreenToLogin() {
        // The id goes straight into LoginCache rather than through signIn, so the server side
        // never issued it.
        LoginCache.getInstance(app).setSessionId("expired-session");
        launch(MainActivity.class);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Opens the login screen with the very intent the main screen built.
        launch(LoginActivity.class, next);
        assertNull(LoginCache.getInstance(app).getSessionId());
    }

    @Test
    public void envelopeStatusAndErrorText() throws Exception {
        // Worked cases: with an empty reterr the error text falls back to retval ("ok", "fail").
        // An unlisted code maps to UNKNOWN but keeps its text. An empty retval yields reterr, and
        // an empty object leaves the text null.
        assertEnvelope("{\"retval\":\"ok\",\"reterr\":\"\",\"retinfo\":{}}", ResponseStatus.SUCCESS, "ok");
        assertEnvelope("{\"retval\":\"E_OPERATE\",\"reterr\":\"操作失败\"}", ResponseStatus.E_OPERATE, "操作失败");
        assertEnvelope("{\"retval\":\"fail\",\"reterr\":\"\"}", ResponseStatus.fail, "fail");
        assertEnvelope("{\"retval\":\"E_NEW_KIND\"}", ResponseStatus.UNKNOWN, "E_NEW_KIND");
        assertEnvelope("{\"retval\":\"\",\"reterr\":\"出错了\"}", ResponseStatus.UNKNOWN, "出错了");
        assertEnvelope("{}", ResponseStatus.UNKNOWN, null);
        // OkHttp encodes the string in the declared GBK charset, so this passes only if the
        // converter decodes by the Content-Type charset rather than assuming UTF-8.
        assertEnvelope("{\"retval\":\"E_OPERATE\",\"reterr\":\"操作失败\"}", ResponseStatus.E_OPERATE, "操作失败", "GBK");
    }

    private void assertEnvelope(String json, ResponseStatus status, String errorStr) throws Exception {
        assertEnvelope(json, status, errorStr, "utf-8");
    }

    private void assertEnvelope(String json, ResponseStatus status, String errorStr, String charset) throws Exception {
        Converter<ResponseBody, BaseResponse<?>> converter = BaseRetrofitManager.getInstance(app)
                .responseBodyConverter(BaseResponse.class, new Annotation[0]);
        BaseResponse<?> response = converter.convert(
                ResponseBody.create(MediaType.get("application/json; charset=" + charset), json));
        assertEquals(json, status, response.getStatus());
        assertEquals(json, errorStr, response.getErrorStr());
    }
}
