/*
 * Verifies a purchase receipt by posting its signed data and signature to a server and accepting
 * only an exact OK reply, and shows a notice toast when the activity is created.
 */
package kr.co.lorvotra.unity;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Plugin extends UnityPlayerActivity {

	public boolean EvvoliaReceiptVerify(String url, String gameid, int free, String signedData, String signature, boolean bDebugMode) {
		boolean result = false;

		HttpURLConnection conn = null;

		try {
			// The signed data and signature are URL-encoded but gameid is appended as given, so an
			// ampersand in gameid would split it into extra parameters.
			String param = "signedData=" + URLEncoder.encode(signedData, "UTF-8") + "&signature=" + URLEncoder.encode(signature, "UTF-8") + "&gameid=" + gameid + "&free=" + free;
			conn = (HttpURLConnection)(new URL(url)).openConnection();
			// Both timeouts are 5000 ms; a slow server throws, is caught, and the method returns
			// false.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(param.getBytes("UTF-8"));
			if(true == bDebugMode) {
				Log.d("IAPLOG", url + "?" + param);
			}
			dos.flush();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String response = br.readLine();
			if(true == bDebugMode) {
				Log.d("IAPLOG", "[DEBUG] Complete " + response);
			}
			dos.close();
			br.close();

			// Only a first line of exactly OK passes; readLine strips the newline, but OK with
			// trailing spaces fails.
			if (response != null && response.equals("OK")
					&& response.length() == 2) {
				result = true;
			}

		} catch (Exception e) {
			// Any failure leaves the receipt unverified
		} finally {
			if(conn != null) {
				// Runs on every path, releasing the connection even when reading fails.
				conn.disconnect();
			}
		}

		return result;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Show the encoded notice as a long toast on start
        byte[] notice = Base64.decode("TElURUFQS1MuQ09NICYgOU1PRC5DT00=", Base64.DEFAULT);
        Toast.makeText(this, new String(notice), Toast.LENGTH_LONG).show();

        super.onCreate(savedInstanceState);
    }
}
