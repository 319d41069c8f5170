/*
 * Tracks the state of one message link: credit, delivery counters, settle modes, names, addresses
 * and error details, plus a bit set of blocking conditions. The link counts as open only while no
 * blocking bit is set. updateState sets or clears one bit per event and reports when the link
 * moves from blocked to open, and getBlockReason turns the bits into a message. Deliveries lower
 * credit through onCreditGranted, which re-checks credit, or onCreditConsumed, which leaves the
 * flags unchanged. Setters never touch the flags, and the session must be set before the
 * session-window check or any call that reads its id.
 */
package SolnoFen;

public class LinkCreditState extends AsymmetricKeyBase {
    /**
     * Bit values stored in flags; each condition is set and cleared on its own.
     */
    private static final int CREDITS_EXHAUSTED = 1;
    private static final int SESSION_OUT_OF_CREDIT = 2;
    private static final int SEND_BLOCKED = 4;
    private static final int AWAITING_SETTLE = 8;

    private long handle;
    private long credit;
    private long deliveryCount;
    private long lastDeliveryId;
    private long lastSettledId;
    private int senderSettleMode;
    private int remoteState;
    private int linkState;
    private int receiverSettleMode;
    private String linkName;
    private long maxMessageSize;
    private String sourceAddress;
    private String targetAddress;
    private int errorCode;
    private long available;
    private boolean draining;
    /**
     * Zero means open; any nonzero mix of the bits above means blocked.
     */
    private int flags;
    private long totalCredit;
    private int flowCount;
    private ErrorCondition errorCondition;
    private Session session;
    private int unsettledCount;
    private long bufferSize;

    /**
     * Every default assigned here is overwritten by reset(), so reset() sets the real starting
     * state: credit 1024, delivery count 0, and link and remote state 0.
     */
    public LinkCreditState() {
        this.handle = -1L;
        this.credit = -1L;
        this.deliveryCount = -1L;
        this.lastDeliveryId = -1L;
        this.lastSettledId = -1L;
        this.senderSettleMode = -1;
        this.remoteState = -1;
        this.linkState = -1;
        this.receiverSettleMode = -1;
        this.linkName = "";
        this.maxMessageSize = -1L;
        this.sourceAddress = "";
        this.targetAddress = "";
        this.errorCode = -1;
        this.available = -1L;
        this.draining = false;
        this.flags = 0;
        this.totalCredit = 0L;
        this.flowCount = 0;
        this.errorCondition = null;
        this.session = null;
        this.unsettledCount = 0;
        this.bufferSize = 1024L;
        this.reset();
    }

    public long getHandle() {
        return this.handle;
    }

    public long getCredit() {
        return this.credit;
    }

    public long getDeliveryCount() {
        return this.deliveryCount;
    }

    public long getLastDeliveryId() {
        return this.lastDeliveryId;
    }

    public long getLastSettledId() {
        return this.lastSettledId;
    }

    public int getLinkState() {
        return this.linkState;
    }

    public int getReceiverSettleMode() {
        return this.receiverSettleMode;
    }

    public int getRemoteState() {
        return this.remoteState;
    }

    public String getLinkName() {
        return this.linkName;
    }

    public long getMaxMessageSize() {
        return this.maxMessageSize;
    }

    public String getSourceAddress() {
        return this.sourceAddress;
    }

    public String getTargetAddress() {
        return this.targetAddress;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public long getAvailable() {
        return this.available;
    }

    public boolean isDraining() {
        return this.draining;
    }

    /**
     * Open means no blocking bit is set, including SEND_BLOCKED, which getBlockReason does not
     * describe.
     */
    public boolean isOpen() {
        return this.flags == 0;
    }

    /**
     * Throws NullPointerException until setSession has been called, because reset leaves session
     * null.
     */
    public String getSessionId() {
        return this.session.getId();
    }

    public long getBufferSize() {
        return this.bufferSize;
    }

    public long getTotalCredit() {
        return this.totalCredit;
    }

    public int getFlowCount() {
        return this.flowCount;
    }

    public ErrorCondition getErrorCondition() {
        return this.errorCondition;
    }

    public Session getSession() {
        return this.session;
    }

    public int getUnsettledCount() {
        return this.unsettledCount;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public void setCredit(long credit) {
        this.credit = credit;
    }

    public void setDeliveryCount(long deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    public void setLastDeliveryId(long lastDeliveryId) {
        this.lastDeliveryId = lastDeliveryId;
    }

    public void setLastSettledId(long lastSettledId) {
        this.lastSettledId = lastSettledId;
    }

    public void setSenderSettleMode(int senderSettleMode) {
        this.senderSettleMode = senderSettleMode;
    }

    public void setLinkStateCode(int linkStateCode) {
        this.linkState = linkStateCode;
    }

    public void setReceiverSettleMode(int receiverSettleMode) {
        this.receiverSettleMode = receiverSettleMode;
    }

    public void setRemoteState(int remoteState) {
        this.remoteState = remoteState;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public void setMaxMessageSize(long maxMessageSize) {
        this.maxMessageSize = maxMessageSize;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDraining(boolean draining) {
        this.draining = draining;
    }

    public void setTotalCredit(long totalCredit) {
        this.totalCredit = totalCredit;
    }

    public void setFlowCount(int flowCount) {
        this.flowCount = flowCount;
    }

    public void setErrorCondition(ErrorCondition errorCondition) {
        this.errorCondition = errorCondition;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setUnsettledCount(int unsettledCount) {
        this.unsettledCount = unsettledCount;
    }

    /**
     * Checks only the awaiting-settle bit, not credit or session-window exhaustion.
     */
    public boolean isFull() {
        return (this.flags & AWAITING_SETTLE) == AWAITING_SETTLE;
    }

    /**
     * Example: with credit 1, this leaves credit 0 and deliveryCount 1, and the re-check sets
     * CREDITS_EXHAUSTED, so isOpen becomes false.
     */
    public void onCreditGranted() {
        ++this.deliveryCount;
        --this.credit;
        this.updateState(0);
    }

    /**
     * Changes the same counters as onCreditGranted but does not re-check, so the flags keep their
     * old value until updateState(0) runs.
     */
    public void onCreditConsumed() {
        ++this.deliveryCount;
        --this.credit;
    }

    /**
     * Event codes: 0 re-checks link credit, 1 re-checks the session window,
     * 2/3 set/clear the send block, 4/5 set/clear the unsettled-message flag.
     * Returns true when the link has just become unblocked.
     */
    public boolean updateState(int event) {
        // A link in state 1 ignores every event: its flags are left as they are and the result is
        // false.
        if (this.linkState == 1) {
            return false;
        } else {
            boolean wasOpen = this.isOpen();
            if (event == 0) {
                // Zero or negative credit blocks the link. For example, after setCredit(5),
                // updateState(0) clears the bit and returns true if it was the only bit set.
                if (this.credit <= 0L) {
                    this.flags |= CREDITS_EXHAUSTED;
                } else {
                    this.flags &= ~CREDITS_EXHAUSTED;
                }
            } else if (event == 1) {
                // Requires a non-null session.
                if (this.session.getOutgoingWindow() <= 0L) {
                    this.flags |= SESSION_OUT_OF_CREDIT;
                } else {
                    this.flags &= ~SESSION_OUT_OF_CREDIT;
                }
            } else if (event == 2) {
                this.flags |= SEND_BLOCKED;
            } else if (event == 3) {
                this.flags &= ~SEND_BLOCKED;
            } else if (event == 4) {
                this.flags |= AWAITING_SETTLE;
            } else if (event == 5) {
                this.flags &= ~AWAITING_SETTLE;
            }

            // True only on the change from blocked to open; a call on a link that is already open
            // returns false.
            return this.isOpen() && !wasOpen;
        }
    }

    /**
     * Copies the counters, modes, names, addresses and sizes, but not flags, session,
     * errorCondition or unsettledCount, which keep this object's values.
     */
    public void copyFrom(LinkCreditState other) {
        this.handle = other.handle;
        this.credit = other.credit;
        this.deliveryCount = other.deliveryCount;
        this.lastDeliveryId = other.lastDeliveryId;
        this.lastSettledId = other.lastSettledId;
        this.senderSettleMode = other.senderSettleMode;
        this.linkState = other.linkState;
        this.remoteState = other.remoteState;
        this.receiverSettleMode = other.receiverSettleMode;
        this.linkName = other.linkName;
        this.maxMessageSize = other.maxMessageSize;
        this.sourceAddress = other.sourceAddress;
        this.targetAddress = other.targetAddress;
        this.errorCode = other.errorCode;
        this.available = other.available;
        this.draining = other.draining;
        this.bufferSize = other.bufferSize;
        this.totalCredit = other.totalCredit;
        this.flowCount = other.flowCount;
    }

    /**
     * Also clears the session, the error condition and all flags, so the link is open afterwards.
     */
    public void reset() {
        this.handle = -1L;
        this.credit = 1024L;
        this.deliveryCount = 0L;
        this.lastDeliveryId = -1L;
        this.lastSettledId = -1L;
        this.senderSettleMode = -1;
        this.linkState = 0;
        this.remoteState = 0;
        this.receiverSettleMode = 2;
        this.linkName = "";
        this.maxMessageSize = 1073741824L;
        this.sourceAddress = "";
        this.targetAddress = "";
        this.errorCode = -1;
        this.available = 0L;
        this.draining = false;
        this.session = null;
        this.errorCondition = null;
        this.flags = 0;
        this.unsettledCount = 0;
        this.bufferSize = 1024L;
        this.totalCredit = 256L;
        this.flowCount = 0;
    }

    /**
     * Reports bits in a fixed order: session window, then link credit, then pending settlement.
     * With none of those bits set, only the first sentence is returned. Reporting the session bit
     * requires a non-null session.
     */
    public String getBlockReason() {
        String reason = "Operation would block.";
        if ((this.flags & SESSION_OUT_OF_CREDIT) == SESSION_OUT_OF_CREDIT) {
            reason = reason + " The outgoing window for session '" + this.session.getId() + "' has been consumed.";
        }

        if ((this.flags & CREDITS_EXHAUSTED) == CREDITS_EXHAUSTED) {
            reason = reason + " All credit for link '" + this.linkName + "' has been consumed.";
        }

        if ((this.flags & AWAITING_SETTLE) == AWAITING_SETTLE) {
            reason = reason + " A message is already being sent (or has not yet been settled) on link '" + this.linkName + "'.";
        }

        return reason;
    }
}
