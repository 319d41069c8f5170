package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** AMQP link credit, delivery count and blocking state. */
class LinkCreditStateTest
{
    @Test
    void creditRunsOutAndIsGrantedAgain() {
        LinkCreditState link = new LinkCreditState();
        link.setLinkName("orders");
        link.setCredit(1);
        link.onCreditGranted();
        assertEquals(0, link.getCredit());
        assertEquals(1, link.getDeliveryCount());
        assertFalse(link.isOpen());
        assertEquals("Operation would block. All credit for link 'orders' has been consumed.", link.getBlockReason());
        link.setCredit(5);
        assertTrue(link.updateState(0));
        assertTrue(link.isOpen());
    }

    @Test
    void sessionWindowAndSendBlocks() {
        LinkCreditState link = new LinkCreditState();
        Session session = new Session("s1", 0);
        link.setSession(session);
        assertFalse(link.updateState(1));
        assertTrue(link.getBlockReason().contains("The outgoing window for session 's1' has been consumed."));
        link.updateState(4);
        link.updateState(2);
        assertTrue(link.isFull());
        session.setOutgoingWindow(10);
        assertFalse(link.updateState(1));
        assertFalse(link.updateState(5));
        assertFalse(link.updateState(9));
        assertTrue(link.updateState(3));
    }

    @Test
    void detachedLinkIgnoresEvents() {
        LinkCreditState link = new LinkCreditState();
        link.setLinkStateCode(1);
        assertFalse(link.updateState(4));
        assertTrue(link.isOpen());
    }

    @Test
    void copyFromKeepsCountersButNotBlocks() {
        LinkCreditState source = new LinkCreditState();
        source.setCredit(5);
        source.setLinkName("in");
        source.updateState(2);
        LinkCreditState copy = new LinkCreditState();
        copy.copyFrom(source);
        assertEquals(5, copy.getCredit());
        assertEquals("in", copy.getLinkName());
        assertEquals(source.getBufferSize(), copy.getBufferSize());
        assertTrue(copy.isOpen());
    }
}
