/*
 * Holds one payment option built partly from a JSON object and partly from invoice and QR values
 * that the caller passes in.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemQPay implements Serializable {

    public int invoice_id;
    public String qPay_QRcode, qPay_QRimage, qPay_url, name, link;

    /**
     * Only name and link are read from jsonObject; the invoice id, QR code, QR image and URL are
     * copied from the arguments and shared by whatever list of options the caller builds.
     */
    public ItemQPay(JSONObject jsonObject, int invoice_id, String qPay_QRcode, String qPay_QRimage, String qPay_url) throws JSONException {
        this.invoice_id = invoice_id;
        this.qPay_QRcode = qPay_QRcode;
        this.qPay_QRimage = qPay_QRimage;
        this.qPay_url = qPay_url;

        this.name = jsonObject.optString("name");
        this.link = jsonObject.optString("link");
    }
}
