// Stand-in for the JVerification SDK (cn.jiguang.verifysdk.api.VerifyListener): the one-key login result.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    /** code 6000 = token in content; 6001 = failed; 6002 = cancelled. */
    void onResult(int code, String content, String operator);
}
