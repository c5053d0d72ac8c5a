/*
 * Rejects a server message whose transaction id and type pair was already seen, using a static
 * list shared by every instance. onMessage runs the check, then either passes the message on
 * through the chain or aborts it. Pairs are only held in memory and are added once they pass.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;
import br.com.jalvalor.icpm.messages.entities.simple.TransactionId;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;
import br.com.jalvalor.icpm.mobile.log.Log;

import esec.util.ResourceBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Interceptor implementation for validating if this message is a duplicated
 * message.
 */
public class ValidateDuplicatedInterceptor extends AbstractValidateInterceptor {

    /**
     * Each pair that passes is appended and none is removed, so the list lasts as long as the
     * class and is searched linearly with equals.
     */
    private static List<TransactionIdAndType> messages = new ArrayList<TransactionIdAndType>();

    @Override
    public void onMessage() {
        try {
            Log.trace(this, "Begin checking duplicated message...");
            assertNotDoubleReceive();
            Log.trace(this, "End checking duplicated message.");
            chain.callNext();
        } catch (RecordException e) {
            // A failure to read old messages lets this message through as not duplicated.
            Log.error(this, "Could not retrieve old messages, I'm assuming the message is not duplicated", e);
            chain.callNext();
        } catch (InternalErrorException e) {
            Log.error(this, "The message is duplicated", e);
            chain.abort(e);
        }
    }

    /**
     * Checks if an identical message was already received.
     * 
     * @throws InternalErrorException
     *             Thrown if the message is a duplicated one.
     * @throws RecordReadException
     *             In case of error while retrieving the messages to compare.
     */
    private void assertNotDoubleReceive() throws InternalErrorException, RecordReadException {
        ServerHeader header = (ServerHeader) chain.getMessage().getHeader();

        // -1 marks an absent field, so a header value that really is -1 is treated the same: such
        // a message is neither checked nor recorded.
        long transactionId = -1;
        int type = -1;

        TransactionId headerId = header.getTransactionId();
        if (headerId != null) {
            transactionId = headerId.getLong();
        }

        IntegralType headerType = header.getType();
        if (headerType != null) {
            type = headerType.getValue();
        }

        // if the transaction id and type are not null then add in the list
        if (transactionId != -1 && type != -1) {
            TransactionIdAndType msgData = new TransactionIdAndType(transactionId, type);

            // if the list contains the tansactionId and type, it's a duplicated
            // one
            if (messages.contains(msgData)) {
                // contains uses equals below, so a match needs both fields equal; (7, 3) and (7,
                // 4) are distinct.
                throw new InternalErrorException(440, ResourceBundle.get("internal_error.message.duplicated_message"), true);
            }

            // Added only after passing, so the first arrival is accepted and every later one with
            // the same pair is rejected.
            messages.add(msgData);
        }
    }

    private class TransactionIdAndType {
        public final long transactionId;

        public final int type;

        TransactionIdAndType(long transactionId, int type) {
            this.transactionId = transactionId;
            this.type = type;
        }

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = true;
            if (this == obj) {
                isEqual = true;
            } else if (obj == null || getClass() != obj.getClass()) {
                isEqual = false;
            } else {
                TransactionIdAndType that = (TransactionIdAndType) obj;
                if (transactionId != that.transactionId || type != that.type) {
                    isEqual = false;
                }
            }

            return isEqual;
        }

        @Override
        public int hashCode() {
            // Folds the long's high and low halves together, then mixes in type; for id 5 and type
            // 3, 5 ^ 0 = 5, then 31 * 5 + 3 = 158.
            int result = (int) (transactionId ^ (transactionId >>> 32));
            result = 31 * result + type;
            return result;
        }
    }
}
