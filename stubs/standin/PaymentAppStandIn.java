// Stand-in for the terminal's payment app, the other program that EcrPlugin starts for result 191
// (it talks to the card reader and the bank, and is not rebuilt). Given the started Intent and the
// same 3DES key, it decrypts the request in "EcrTrans" and writes its answer to ECRRSP.TXT in the
// public Downloads folder: one line, the hex of the 3DES-encrypted, space-padded response. A
// request it can read ("C,transType,amount,ecrRefNo,terminalId,") is approved with code "00" and
// the request's own amount and reference; any other gets an 'E' response.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import app.ecr.core.HexUtils;
import app.ecr.core.TripleDesCipher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class PaymentAppStandIn {
    private final TripleDesCipher cipher;

    public PaymentAppStandIn(String keyHex) {
        cipher = new TripleDesCipher(HexUtils.fromHex(keyHex));
    }

    /** Answers the request of the started Intent and returns the activity's result code. */
    public int answer(Intent started) throws IOException {
        String response;
        try {
            String[] request = cipher.decrypt(HexUtils.fromHex(started.getStringExtra("EcrTrans"))).split(",");
            if (request.length < 5 || !request[0].equals("C")) {
                throw new IllegalArgumentException("not a request");
            }
            long now = System.currentTimeMillis();
            // type, transaction type, code, message, message number, amount, PAN, approval code,
            // terminal id, RRN
            response = String.join(",", "C", request[1], "00", "APPROVED", request[3], request[2],
                    "************0000", String.format("%06d", now % 1000000), request[4],
                    String.format("%012d", now % 1000000000000L), "");
        } catch (RuntimeException e) {
            response = "E,30,FORMAT ERROR,";
        }
        respond(response);
        return Activity.RESULT_OK;
    }

    /** Writes a response to ECRRSP.TXT: space-padded to a multiple of 8, encrypted, in hex. */
    public void respond(String response) throws IOException {
        int length = response.length() + (8 - response.length() % 8) % 8;
        byte[] block = cipher.encrypt(HexUtils.pad(response, ' ', length, 2).getBytes());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        try (FileWriter out = new FileWriter(new File(downloads, "ECRRSP.TXT"))) {
            out.write(HexUtils.toHex(block) + "\n");
        }
    }
}
