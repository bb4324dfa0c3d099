package app.ecr.core;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Static helper for the exchange with the payment app. The request goes out as a hex string in an
 * intent extra, and the reply comes back as a hex line in a file.
 */
public class EcrClient {
    protected static String KEY = "YOUR_3DES_KEY_HEX";
    public static String TAG = "CMX";
    /**
     * State shared by all calls. handleResponse refills it on each call, and EcrPlugin reads it
     * straight after.
     */
    public static EcrResponse response = new EcrResponse();

    /**
     * <h1>Request</h1>
     * <p>Builds the request line "C,transType,amount,ecrRefNo,terminalId,", pads it with spaces
     * to a multiple of 8 characters and encrypts it with 3DES.</p>
     *
     * @param transType   transaction type
     * @param amount      amount
     * @param ECR_REFNO   ECR reference number
     * @param TERMINAL_ID terminal id
     * @return the encrypted request as a hex string, or null if any field is null or empty
     */
    public static String buildRequest(String transType, String amount, String ECR_REFNO, String TERMINAL_ID) {
        String result;
        if (transType != null && transType.length() != 0 && TERMINAL_ID != null && TERMINAL_ID.length() != 0 && amount != null && amount.length() != 0 && ECR_REFNO != null && ECR_REFNO.length() != 0) {
            char cmdType = 'C';
            String ReqData = String.format("%c,%s,%s,%s,%s,", cmdType, transType, amount, ECR_REFNO, TERMINAL_ID);
            Log.d(TAG, "ReqData: " + ReqData);
            byte[] key = HexUtils.fromHex(KEY);
            TripleDesCipher cipher = new TripleDesCipher(key);
            int lengthCheck = ReqData.length();
            int blockLen = 8;
            // Rounds the length up to the next multiple of 8, which the no-padding cipher
            // requires. For example, 14 chars gives remainder 6 and lengthEnd 16. An exact
            // multiple still grows by a full block: 16 becomes 24.
            int remainder = lengthCheck % blockLen;
            int lengthEnd = blockLen - remainder;
            lengthEnd += lengthCheck;
            char fillChar = ' ';
            // Type 2 appends the spaces on the right.
            ReqData = HexUtils.pad(ReqData, fillChar, lengthEnd, 2);
            Log.d(TAG, "TEST LEN: " + lengthCheck);
            // getBytes uses the platform default charset. The padding counts chars, so only
            // single-byte characters keep the byte length a multiple of 8.
            byte[] encodedData = cipher.encrypt(ReqData.getBytes());
            result = HexUtils.toHex(encodedData);
        }
        else {
            result = null;
        }
        return result;

    }

    /**
     * <h1>Process Response</h1>
     * <p>Reads the response file and stores its fields in {@link #response}.</p>
     *
     * @return 1 for a 'C' or 'V' response with response code "00" or for an unrecognized
     * response type, otherwise 0
     */
    public static int handleResponse() {

        try {
            // Called before the read, so every return path below starts from the reset state.
            response.reset();
            String ret = readResponseFile();
            if (ret == null) {
                response.responseCode = "99";
                response.responseMessage = "No Response";
                return 0;
            }

            // split drops trailing empty fields, so a short line makes an index below throw. The
            // catch then turns that into 0, keeping any fields already stored. For 'C' and 'V',
            // the fields are read by position: 2 code, 3 message, 4 messNo, 5 amount, 6 pan, 7
            // approval, 9 rrn.
            String[] temp = ret.split(",");
            // A line starting with a comma leaves temp[0] empty, and this line then throws, which
            // also ends in 0.
            byte cmdType = temp[0].getBytes()[0];

            if (cmdType == 'C')
            {
                if (temp[2] != null && temp[2].length() > 0)
                    response.responseCode = temp[2];
                if (temp[3] != null && temp[3].length() > 0)
                    response.responseMessage = temp[3];
                if (temp[4] != null && temp[4].length() > 0)
                    response.messNo = temp[4];
                if (temp[5] != null && temp[5].length() > 0)
                    response.amount = temp[5];
                if (temp[6] != null && temp[6].length() > 0)
                    response.pan = temp[6];
                if (temp[7] != null && temp[7].length() > 0)
                    response.approval = temp[7];
                if (temp[9] != null && temp[9].length() > 0)
                    response.rrn = temp[9];
                if (response.responseCode.compareTo("00") == 0)
                    return 1;
            } else if (cmdType == 'V')
            {
                if (temp[2] != null && temp[2].length() > 0)
                    response.responseCode = temp[2];
                if (temp[3] != null && temp[3].length() > 0)
                    response.responseMessage = temp[3];
                if (temp[4] != null && temp[4].length() > 0)
                    response.messNo = temp[4];
                if (temp[5] != null && temp[5].length() > 0)
                    response.amount = temp[5];
                if (temp[6] != null && temp[6].length() > 0)
                    response.pan = temp[6];
                if (temp[7] != null && temp[7].length() > 0)
                    response.approval = temp[7];
                if (temp[9] != null && temp[9].length() > 0)
                    response.rrn = temp[9];
                if (response.responseCode.compareTo("00") == 0)
                    return 1;
            } else if (cmdType == 'S')
            {
                if (temp[1] != null && temp[1].length() > 0)
                    response.responseCode = temp[1];
                if (temp[2] != null && temp[2].length() > 0)
                    response.responseMessage = temp[2];
                if (temp[3] != null && temp[3].length() > 0)
                    response.statusMessage = temp[3];
            } else if (cmdType == 'E')
            {
                if (temp[1] != null && temp[1].length() > 0)
                    response.responseCode = temp[1];
                if (temp[2] != null && temp[2].length() > 0)
                    response.responseMessage = temp[2];
            } else {
                return 1;
            }

            return 0;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            return 0;
        }
    }

    /**
     * <h1>Decrypt Response</h1>
     *
     * @param rxBlock encrypted response block
     * @return the decrypted response, or null on error
     */
    protected static String decryptResponse(byte[] rxBlock){
        // Any decryption failure, such as a block that is not a multiple of 8 bytes, ends here as
        // null. handleResponse then reports code "99".
        try {
            byte[] key = HexUtils.fromHex(KEY);
            TripleDesCipher cipher = new TripleDesCipher(key);
            String rxHex = HexUtils.toHex(rxBlock);
            Log.d(TAG, "Rx1: " + rxHex);
            String decrypted = cipher.decrypt(rxBlock);
            Log.d(TAG, "RESP decrypted");
            return decrypted;
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
            return null;
        }
    }

    /**
     * <h1>Read Response File</h1>
     * <p>Reads the first line of ECRRSP.TXT in the public Downloads folder, decodes it from hex
     * and decrypts it.</p>
     *
     * @return the decrypted response, or null on failure
     */
    protected static String readResponseFile() {
        String s;
        try {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Get the text file
            File file = new File(path, "/ECRRSP.TXT");
            // A missing file throws FileNotFoundException, which is handled by the IOException
            // branch and gives null.
            FileInputStream fIn = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(fIn);

            BufferedReader buffreader = new BufferedReader(reader);
            // Only the first line of the file is used.
            String line = readResponseLine(buffreader);
            buffreader.close();
            if (line == null)
                return null;
            // fromHex turns an empty line into the single byte {0}. Decryption rejects that
            // length, so the result is null.
            byte[] rxBlock = HexUtils.fromHex(line);
            if (rxBlock == null || rxBlock.length == 0)
                return null;
            s = decryptResponse(rxBlock);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }catch (NullPointerException e){
            Log.d(TAG, "Null Pointer: " + e);
            return null;
        } catch (Exception e) {
            return null;
        }
        return s;
    }

    /**
     * <h1>Read Line</h1>
     *
     * @param reader reader of the response file
     * @return the first line, or null if there is none or reading fails
     */
    protected static String readResponseLine(BufferedReader reader) {
        // Returns null at end of stream or on any exception. The FileNotFoundException and
        // IOException branches fall through to the final return null.
        try {
            String data;
            if ((data = reader.readLine()) == null) {
                Log.d(TAG, "Null For Reading Data");
                return null;
            }
            return data;
        } catch (FileNotFoundException ex) {
            Log.d(TAG, ex.getMessage());
        } catch (IOException ex) {
            Log.d(TAG, ex.getMessage());
        }catch (NullPointerException e){
            Log.d(TAG, "Null Pointer: " + e);
            return null;
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
