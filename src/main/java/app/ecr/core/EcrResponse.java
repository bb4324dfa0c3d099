package app.ecr.core;

/**
 * The fields of the payment app's last response, as EcrClient.handleResponse reads them.
 */
public class EcrResponse {
    String responseCode;
    String responseMessage;
    String messNo;
    String amount;
    String pan;
    String approval;
    /**
     * rrn and statusMessage have no getter; code in the same package reads the fields directly.
     */
    String rrn;
    String statusMessage;

    /**
     * Fields start as empty strings, not null, so a read before any response, or of a field the
     * last response left out, gives an empty string.
     */
    public EcrResponse() {
        reset();
    }

    /**
     * Empties every field before a response is read.
     */
    public void reset() {
        responseCode = "";
        responseMessage = "";
        messNo = "";
        amount = "";
        pan = "";
        approval = "";
        rrn = "";
        statusMessage = "";
    }

    public String respCode() {
        return responseCode;
    }

    public String respMessage() {
        return responseMessage;
    }

    public String amount() {
        return amount;
    }

    public String messNo() {
        return messNo;
    }

    public String pan() {
        return pan;
    }

    public String approval() {
        return approval;
    }
}
