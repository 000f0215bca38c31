/*
 * Keeps a linked chain of records whose link fields are spread over a sequence of header records,
 * and flattens those links into one ordered element list capped at a maximum. Construction creates
 * the root header; once a header has data, processHeaderSync allocates elements for its links and
 * follows its next-header symbol until the cap is reached or no symbol remains, then marks the
 * chain complete. The processHeader methods handle resize, stale, error and info notices for one
 * header by reshuffling elements between headers, dropping surplus headers and elements, and
 * updating _count. Each change records its outcome in one pending RecordChainEvent, and fireEvents
 * delivers queued element events and then that chain event. Client changes lock on the record
 * service object.
 */
package com.selnono.sfc.realtime.chains;

import com.selnono.sfc.realtime.chains.general.RecordChain;
import com.selnono.sfc.realtime.chains.general.RecordChainClient;
import com.selnono.sfc.realtime.chains.general.RecordChainElement;
import com.selnono.sfc.realtime.chains.general.RecordChainExClient;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.utility.Trace;

import java.util.Enumeration;
import java.util.Vector;

public class ServiceDefinedChain implements RecordChain
{
    /**
     * Field names looked up in the root header record by initFIDs; for both the next-link and
     * base-link fields the long name is tried first and the short name only when the long one is
     * absent.
     */
    public static final String shortNextLR = "NEXT_LR";

    public static final String longNextLR = "LONGNEXTLR";

    public static final String shortPrevLR = "PREV_LR";

    public static final String longPrevLR = "LONGPREVLR";

    public static final String shortLinkBase = "LINK_1";

    public static final String longLinkBase = "LONGLINK1";

    public static final String prefNext = "PREF_LINK";

    public static final String refCount = "REF_COUNT";

    protected String _symbol; // name of root header record

    protected RecordChainClient _client; // reference to client object

    protected int _nextLinkFID; // bases and fid offsets for links

    protected int _prevLinkFID;

    /**
     * Field id of the first link slot; stays -1 until found, and FIDsInitialized tests only this
     * value, so initFIDs is retried on each sync while the base link field is missing.
     */
    protected int _baseLinkFID;

    /**
     * Both stay -1 until initFIDs finds the next-link field; the previous-link id is taken from
     * the same long or short naming style.
     */
    protected int _nextLRFID;

    protected int _prevLRFID;

    protected int _prefNextFID;

    /**
     * Re-derived from _elements.size() after grow and shrink, but raised by each header's
     * numberOfLinks() during the initial load.
     */
    protected int _count; // number of elements in chain

    /**
     * Snapshot of _count taken only when no event is pending or the pending type is below 4, so
     * once a partial or later event is pending it keeps the count from before the first change.
     */
    protected int _previousCount;

    /**
     * Upper bound on elements; allocateElements stops at it and loading stops once _count reaches
     * it.
     */
    protected int _maxLinks;

    protected StringBuffer _text; // descriptive text

    protected boolean _valid; // false when the header lacks the link fields

    protected boolean _error; // set when error has occurred

    protected boolean _complete; // set when chain has been completely
                                 // loaded

    protected boolean _extendedClient; // set if using extended client

    /**
     * Single pending chain event, created lazily by the indicate methods; each indicate call
     * overwrites its type, so only the last one set before fireEvents is delivered.
     */
    protected RecordChainEvent _event;

    protected RTRecordService _service;

    /**
     * Headers in chain order, root first; their positions here decide which headers grow, shrink
     * and drop keep.
     */
    protected Vector _headers; // array of headers

    /**
     * Flat list of all elements across headers in chain order; each element is also held in its
     * own header's _elements.
     */
    protected Vector _elements; // array of elements

    /**
     * Element events delivered by fireEvents before the chain event, then cleared.
     */
    protected Vector _elementEvents;

    /**
     * Every constructor funnels into initialize, so the root header is created and, if it already
     * has data, processed with its events fired before the constructor returns.
     */
    public ServiceDefinedChain(String symbol, RTRecordService service,
            RecordChainClient client, int maxLinks)
    {
        initialize(symbol, service, client, maxLinks);
    }

    public ServiceDefinedChain(String symbol, RTRecordService service, int maxLinks)
    {
        initialize(symbol, service, null, maxLinks);
    }

    /**
     * Without a maxLinks argument the cap is 99999.
     */
    public ServiceDefinedChain(String symbol, RTRecordService service,
            RecordChainClient client)
    {
        initialize(symbol, service, client, 99999);
    }

    public ServiceDefinedChain(String symbol, RTRecordService service)
    {
        initialize(symbol, service, null, 99999);
    }

    /**
     * Empties _headers front to back, removing each header from the list before calling its
     * cleanUp; _elements and _count are left as they are.
     */
    public void cleanUp()
    {
        ServiceDefinedChainHeader header;

        setText("-DELETED-");

        while (!_headers.isEmpty())
        {
            header = (ServiceDefinedChainHeader)(_headers.elementAt(0));
            _headers.removeElementAt(0);
            header.cleanUp();
            header = null;
        }
    }

    public void clearEvent()
    {
        _event = null;
    }

    public String symbol()
    {
        return _symbol;
    }

    public int count()
    {
        return _count;
    }

    public int previousCount()
    {
        return _previousCount;
    }

    public int maxLinks()
    {
        return _maxLinks;
    }

    /**
     * Returns the live header list itself, so changes made through it affect this chain.
     */
    public Vector headers()
    {
        return _headers;
    }

    public RTRecordService service()
    {
        return _service;
    }

    public String name()
    {
        return _symbol;
    }

    public String text()
    {
        return _text.toString();
    }

    protected void setText(String text)
    {
        _text.setLength(0);
        _text.append(text);
    }

    /**
     * Zero-based position in the flat element list; Vector.elementAt throws
     * ArrayIndexOutOfBoundsException outside 0 to _elements.size()-1.
     */
    public RecordChainElement iTh(int index)
    {
        return (RecordChainElement)(_elements.elementAt(index));
    }

    protected int baseLinkFID()
    {
        return _baseLinkFID;
    }

    protected int nextLinkFID()
    {
        return _nextLinkFID;
    }

    protected int previousLinkFID()
    {
        return _prevLinkFID;
    }

    public boolean valid()
    {
        return _valid;
    }

    public boolean error()
    {
        return _error;
    }

    public boolean complete()
    {
        return _complete;
    }

    /**
     * True as soon as any one header reports stale; false for an empty header list.
     */
    public boolean stale()
    {
        ServiceDefinedChainHeader header;

        for (int i = 0; i < _headers.size(); i++)
        {
            header = (ServiceDefinedChainHeader)(_headers.elementAt(i));
            if (header.stale())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the base link field is tested, since initFIDs leaves _baseLinkFID at -1 whenever that
     * field is missing.
     */
    protected boolean FIDsInitialized()
    {
        return (_baseLinkFID != -1);
    }

    /**
     * Linear match on header symbol; addHeader uses it so a symbol already in the chain is not
     * requested again.
     */
    protected boolean hasHeader(String headerSymbol)
    {
        Enumeration headerEnum = _headers.elements();
        ServiceDefinedChainHeader header;

        while (headerEnum.hasMoreElements())
        {
            header = (ServiceDefinedChainHeader)(headerEnum.nextElement());
            if (header.symbol().equals(headerSymbol))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Each call returns a new enumeration over this chain, so callers iterate independently.
     */
    public Enumeration elements()
    {
        return new ServiceDefinedChainEnumeration(this);
    }

    protected int nextLRFID()
    {
        return _nextLRFID;
    }

    protected int prevLRFID()
    {
        return _prevLRFID;
    }

    /**
     * Locks the service object, the same lock unsetClient takes. The extended flag is only ever
     * set here, so replacing an extended client with a plain one leaves it true until unsetClient.
     */
    public void setClient(RecordChainClient client)
    {
        synchronized (_service)
        {
            _client = client;
            if (client instanceof RecordChainExClient)
            {
                _extendedClient = true;
            }
        }
    }

    /**
     * Tears down all headers through cleanUp before clearing the client and the extended flag, all
     * under the service lock.
     */
    public void unsetClient()
    {
        synchronized (_service)
        {
            cleanUp();

            _client = null;
            _extendedClient = false;
        }
    }

    /**
     * Runs when a header's data is in: snapshot the count, set up field ids once, stop if the
     * layout is invalid, let the header split its links, stop on header error, then either grow an
     * already complete chain or append this header's elements, and finally follow the next-header
     * symbol or mark the chain complete.
     */
    protected void processHeaderSync(ServiceDefinedChainHeader header)
    {
        String nextRic;

        // throw away old previous count if events haven't
        // fired
        if ((_event == null) || (_event.type() < 4))
        {
            _previousCount = _count;
        }

        if (!FIDsInitialized())
        {
            // Field ids come from the first header processed; an invalid field layout stops
            // everything below.
            initFIDs(header);
        }

        if (!_valid)
        {
            // An invalid chain gets no partial or complete event; only the invalid event is
            // pending.
            indicateInvalid();
            return;
        }

        // let the header divide up its links
        header.allocateLinks();

        // The header's error state is read only after allocateLinks has run; processHeaderError
        // then drops headers only if the chain was complete or this header has links.
        if (header.error())
        {
            // there was an error, so we can't go any further
            processHeaderError(header);
            return;
        }

        if (_complete)
        {
            // chain was complete, but now a new header has data--grow it
            processChainGrow(header, header.numberOfLinks());
        } else
        {
            // allocate new elements from this (initial) header
            allocateElements(header);
            // update count accordingly
            _count += header.numberOfLinks();
        }

        // if we need more links, add a new header and recurse
        nextRic = header.nextHeaderRIC();
        // Keep loading while under the cap and the header names a next header. Example: cap 30,
        // count 14 after the root and a non-empty next symbol, so the next header is requested;
        // with count 30 the chain is marked complete instead.
        if ((_maxLinks > _count) && (!nextRic.equals("")))
        {
            // we're incomplete, so we need
            // to inform the client if he's listening
            if (_extendedClient)
            {
                // Only extended clients get the partial event; with a plain client the pending
                // event is left untouched here.
                indicatePartial();
            }

            // continue loading the chain
            getNextHeader(nextRic);
        } else
        // we're done!!
        if (!_complete)
        {
            // Completion is signalled once; a later sync with _complete set goes through
            // processChainGrow and never re-enters this branch.
            _text.setLength(0);
            _text.append("OK");
            _complete = true;
            indicateComplete();
        }
    }

    /**
     * Adds the new header to _headers before processing it, so index lookups and
     * findFirstInOrAfter see it. A header that already has data is processed at once, which
     * re-enters processHeaderSync and may call back here, and fireEvents runs as each nested call
     * returns.
     */
    protected void getNextHeader(String ric)
    {
        // indicate that we're still waiting for more data
        setText("Part of chain received.  Need to request more");
        // The info text is set before the header is built, so a failing header replaces it with
        // its own text through processHeaderError.
        indicateInfo();

        // get this and integrate it into our chain
        ServiceDefinedChainHeader header;

        header = new ServiceDefinedChainHeader(this, ric);
        _headers.addElement(header);
        if (!header.error())
        {
            if (header.hasData())
            {
                processHeaderSync(header);
                fireEvents();
            }
        } else
        {
            processHeaderError(header);
            fireEvents();
        }
    }

    /**
     * Creates elements for this header's slots from numberOfLinks() up to its _refCount, each
     * bound to field base + slot, while the chain is under the cap. Example: base fid 800,
     * numberOfLinks 2, _refCount 5, cap not reached: elements for fids 802, 803 and 804 are
     * appended, each indexed by its position in _elements at creation.
     */
    protected void allocateElements(ServiceDefinedChainHeader header)
    {
        int headerRefCount = header._refCount;
        int fid, i;

        ServiceDefinedChainElement element;

        // if there are links here...
        for (i = header.numberOfLinks(); i < headerRefCount
                && _elements.size() < _maxLinks; i++)
        {
            fid = baseLinkFID() + i;
            element = new ServiceDefinedChainElement(header, fid, _elements.size());
            _elements.addElement(element);
            header.addElement(element);
        }
    }

    /**
     * Returns the first element of the first header, at or after the given one, that owns any
     * elements, or null when none does; processChainGrow starts reassignment there.
     */
    protected ServiceDefinedChainElement findFirstInOrAfter(
            ServiceDefinedChainHeader header)
    {
        ServiceDefinedChainElement element = null;
        ServiceDefinedChainHeader prevHeader;
        int index = _headers.indexOf(header);

        while ((element == null) && (index < _headers.size()))
        {
            // restart at the prev. header index
            prevHeader = (ServiceDefinedChainHeader)(_headers.elementAt(index));
            // try to find a header that has elements
            if (!prevHeader._elements.isEmpty())
            {
                element = (ServiceDefinedChainElement)(prevHeader._elements
                        .firstElement());
            } else
            {
                index++;
            }
        }

        return element;
    }

    /**
     * Rebuilds the tail of the chain for a header that gained links: elements from the first one
     * at or after it are redistributed across headers, new elements fill the remaining headers up
     * to the cap, and headers past the last one used are cleaned up and removed.
     */
    protected void processChainGrow(ServiceDefinedChainHeader header, int newLinks)
    {
        ServiceDefinedChainElement element;
        ServiceDefinedChainHeader updatedHeader;
        int index = 0;

        element = findFirstInOrAfter(header);

        // first, reassign elements starting with
        // element with fid
        if (element != null)
        {
            // Gets back the index of the last header that received elements, which becomes the
            // starting point for allocation below.
            index = reassignElementsStartingAt(header, _elements.indexOf(element));
        }

        // Example at capacity: reassignment ended at header 2 of 4, index becomes 3, so only
        // header 3 is removed and header 2 keeps its elements.
        if (_elements.size() == _maxLinks)
        {
            // if we're at capacity, increment to avoid
            // the last header position so it isn't deleted
            index++;
        } else
        {
            // Allocation starts at the last header used, which may still have free slots, and
            // moves on while the cap is not reached.
            while ((index < _headers.size()) && (_elements.size() < _maxLinks))
            {
                allocateElements((ServiceDefinedChainHeader)(_headers.elementAt(index)));
                index++;
            }
        }

        // kill any left over headers at and after index
        if (index > 0)
        {
            // Skipped when index is 0, so the root header is never removed here; removing from the
            // end keeps the lower indexes valid.
            for (int i = _headers.size() - 1; i >= index; i--)
            {
                ((ServiceDefinedChainHeader)(_headers.elementAt(i))).cleanUp();
                _headers.removeElementAt(i);
            }
        }

        int oldCount = _count;
        // The count is re-derived from the element list rather than adjusted by newLinks.
        _count = _elements.size();

        // check if a bloc message should be notified...
        if (oldCount < _count)
        {
            Trace.log("ServiceDefinedChain", 0, "Chain " + symbol()
                    + " resized from " + oldCount + " to " + _count);

            Vector addedElements = new Vector();

            // allocateElements only appends, so positions oldCount to _count-1 are the added ones;
            // for example 10 to 13 yields elements 10, 11 and 12.
            for (int i = oldCount; i < _count; i++)
            {
                addedElements.addElement(_elements.elementAt(i));
            }

            indicateAddElements(addedElements);
        } else
        {
            // zero increase means our request was
            // an update to a previous request
            // now update is complete
            for (int i = 0; i < _headers.size(); i++)
            {
                updatedHeader = (ServiceDefinedChainHeader)(_headers.elementAt(i));
                // Only the first header flagged updated is handled; setting i to the size ends the
                // loop after it.
                if (updatedHeader.updated())
                {
                    updatedHeader.setUpdated(false);
                    processHeaderUpdateComplete(updatedHeader);
                    // zap loop
                    i = _headers.size();
                }
            }
        }
    }

    /**
     * The indicate methods share one pattern: create the pending event if absent, then overwrite
     * its type. indicateInfo and indicateAddElements both set type 1, indicateNotStale and
     * indicateChainRemoveElements both set type 2, and the two taking a Vector attach that element
     * list.
     */
    protected void indicatePartial()
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(4);
    }

    protected void indicateAddElements(Vector addedElements)
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(1, addedElements);
    }

    protected void indicateUpdateComplete()
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(5);
    }

    protected void indicateComplete()
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(7);
    }

    protected void indicateInvalid()
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(9);
    }

    protected void indicateInfo()
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(1);
    }

    protected void indicateChainRemoveElements(Vector removedElements)
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(2, removedElements);
    }

    protected void indicateNotStale()
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(2);
    }

    protected void indicateError()
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(8);
    }

    protected void indicateStale()
    {
        if (_event == null)
        {
            _event = new RecordChainEvent(this);
        }
        _event.setType(3);
    }

    /**
     * Removes every header after the given one and keeps that header. Elements are taken out of
     * _elements but not cleaned up, since holders may still use them; each gets indicateRemoved
     * only after all are removed, and a removal event carries the list.
     */
    protected void dropAllHeadersAfter(ServiceDefinedChainHeader header)
    {
        int oldCount;
        int index;
        ServiceDefinedChainHeader removedHeader;
        ServiceDefinedChainElement element;
        Vector headerElements;
        Vector removedElements;
        Vector removedHeaders;

        // throw away old previous count if events haven't
        // fired
        if ((_event == null) || (_event.type() < 4))
        {
            _previousCount = _count;
        }

        oldCount = _count;
        index = _headers.indexOf(header);

        removedElements = new Vector();
        removedHeaders = new Vector();

        // remove the excess headers
        for (int i = _headers.size() - 1; i > index; i--)
        {
            removedHeader = (ServiceDefinedChainHeader)(_headers.elementAt(i));
            _headers.removeElement(removedHeader);
            removedHeaders.addElement(removedHeader);
        }

        // remove the excess elements
        for (int i = removedHeaders.size() - 1; i >= 0; i--)
        {
            removedHeader = (ServiceDefinedChainHeader)(removedHeaders.elementAt(i));
            headerElements = removedHeader._elements;
            for (int j = 0; j < headerElements.size(); j++)
            {
                element = (ServiceDefinedChainElement)(headerElements.elementAt(j));
                _elements.removeElement(element);
                // must not clean up the element here, because it is still out
                // there
                removedElements.addElement(element);
                _count--;
            }
            // The header's own element list is emptied before its cleanUp, so that cleanup never
            // touches these elements.
            removedHeader._elements.removeAllElements();
            removedHeader.cleanUp();
        }

        // fire markRemoved
        for (int i = 0; i < removedElements.size(); i++)
        {
            ((ServiceDefinedChainElement)(removedElements.elementAt(i)))
                    .indicateRemoved();
        }

        // finally, put it all together in the end
        Trace.log("ServiceDefinedChain", 0, "Chain " + symbol()
                + " resized from " + oldCount + " to " + _count);

        // send out blocked elements
        if (!removedElements.isEmpty())
        {
            indicateChainRemoveElements(removedElements);
        }
    }

    /**
     * Like dropAllHeadersAfter but removes the given header too, takes no previousCount snapshot
     * and queues no removal event; its caller here, processHeaderError, queues the error event
     * instead.
     */
    protected void dropAllHeadersInAndAfter(ServiceDefinedChainHeader header)
    {
        int oldCount;
        int index;
        ServiceDefinedChainHeader removedHeader;
        ServiceDefinedChainElement element;
        Vector headerElements;
        Vector removedElements;
        Vector removedHeaders;

        oldCount = _count;
        index = _headers.indexOf(header);

        removedElements = new Vector();
        removedHeaders = new Vector();

        // remove the excess headers
        for (int i = _headers.size() - 1; i >= index; i--)
        {
            removedHeader = (ServiceDefinedChainHeader)(_headers.elementAt(i));
            _headers.removeElement(removedHeader);
            removedHeaders.addElement(removedHeader);
        }

        // remove the excess elements
        for (int i = removedHeaders.size() - 1; i >= 0; i--)
        {
            removedHeader = (ServiceDefinedChainHeader)(removedHeaders.elementAt(i));
            headerElements = removedHeader._elements;
            for (int j = 0; j < headerElements.size(); j++)
            {
                element = (ServiceDefinedChainElement)(headerElements.elementAt(j));
                _elements.removeElement(element);
                // must not clean up the element here, because it is still out
                // there
                removedElements.addElement(element);
                _count--;
            }
            removedHeader._elements.removeAllElements();
            removedHeader.cleanUp();
        }

        // fire markRemoved
        for (int i = 0; i < removedElements.size(); i++)
        {
            ((ServiceDefinedChainElement)(removedElements.elementAt(i)))
                    .indicateRemoved();
        }

        // clean up headers, too
        for (int i = 0; i < removedHeaders.size(); i++)
        {
            ((ServiceDefinedChainHeader)(removedHeaders.elementAt(i))).cleanUp();
        }

        // finally, put it all together in the end
        Trace.log("ServiceDefinedChain", 0, "Chain " + symbol()
                + " resized from " + oldCount + " to " + _count);
    }

    /**
     * Skips the first skipCount elements of a fresh enumeration, then hands the rest to the header
     * and each following header through reassignElements. Returns the index of the last header
     * handed elements, since the index only moves while elements remain; e.g. 25 elements,
     * skipCount 10, header at index 1 taking 14 leaves 1 for index 2, result 2.
     */
    protected int reassignElementsStartingAt(ServiceDefinedChainHeader header,
            int skipCount)
    {
        int index;
        ServiceDefinedChainHeader curHeader;

        index = _headers.indexOf(header);
        Enumeration enumeration = elements();

        for (int i = 1; i <= skipCount; i++)
        {
            enumeration.nextElement();
        }

        curHeader = header;

        while ((enumeration.hasMoreElements()))
        {
            curHeader.reassignElements(enumeration);
            if (enumeration.hasMoreElements())
            {
                index++;
                curHeader = (ServiceDefinedChainHeader)(_headers.elementAt(index));
            }
        }

        return index;
    }

    /**
     * Reuses the caller's enumeration: sets its position directly to startIndex and lets every
     * header from the given one to the end reassign from it, leaving the enumeration where the
     * last header stopped so the caller can detect leftovers. Returns _headers.size() when the
     * header is in the list.
     */
    protected int reassignElementsStartingAt(ServiceDefinedChainHeader header,
            ServiceDefinedChainEnumeration enumeration, int startIndex)
    {
        int index;

        enumeration._index = startIndex;

        index = _headers.indexOf(header);
        while (index < _headers.size())
        {
            ((ServiceDefinedChainHeader)(_headers.elementAt(index)))
                    .reassignElements(enumeration);
            index++;
        }

        return index;
    }

    /**
     * Handles a header that lost links: elements from its first one onward are redistributed
     * across it and later headers, and whatever the enumeration still holds afterwards has no slot
     * and is removed. The count is re-derived, a removal event queued, and the last header's next
     * symbol is requested so freed capacity can be refilled.
     */
    protected void processChainShrink(ServiceDefinedChainHeader header, int delta)
    {
        int removeFrom;
        ServiceDefinedChainElement element;
        ServiceDefinedChainEnumeration enumeration;
        Vector removedElements;

        // Vector.firstElement throws NoSuchElementException when this header owns no elements, so
        // a shrink needs a header that still has one.
        element = (ServiceDefinedChainElement)(header._elements.firstElement());

        enumeration = (ServiceDefinedChainEnumeration)(elements());
        reassignElementsStartingAt(header, enumeration, _elements.indexOf(element));

        removedElements = new Vector();

        // No leftover means every element found a slot and nothing is removed.
        if (enumeration.hasMoreElements())
        {
            element = (ServiceDefinedChainElement)(enumeration.nextElement());
            removeFrom = _elements.indexOf(element);

            for (int i = _elements.size() - 1; i >= removeFrom; i--)
            {
                removedElements.addElement(_elements.elementAt(i));
                _elements.removeElementAt(i);
            }

            // removedElements was filled from the tail, so walking it backwards fires
            // indicateRemoved in chain order; e.g. leftovers from 17 in 20 elements are stored 19,
            // 18, 17 and notified 17, 18, 19.
            for (int i = removedElements.size() - 1; i >= 0; i--)
            {
                ((ServiceDefinedChainElement)(removedElements.elementAt(i)))
                        .indicateRemoved();
            }
        }

        int oldCount = _count;
        _count = _elements.size();

        Trace.log("ServiceDefinedChain", 0, "Chain " + symbol()
                + " resized from " + oldCount + " to " + _count);

        // send out blocked messages
        if (!removedElements.isEmpty())
        {
            indicateChainRemoveElements(removedElements);
        }

        // consider the last header to be current
        // go ahead and request more links
        addHeader(((ServiceDefinedChainHeader)(_headers.lastElement())).nextHeaderRIC());
    }

    /**
     * Snapshots the count and, for extended clients only, queues the update-complete event.
     */
    protected void processHeaderUpdateComplete(ServiceDefinedChainHeader header)
    {
        // throw away old previous count if events haven't
        // fired
        if ((_event == null) || (_event.type() < 4))
        {
            _previousCount = _count;
        }

        // notify if listeners listening...
        if (_extendedClient)
        {
            indicateUpdateComplete();
        }
    }

    /**
     * Because countBefore equals _count, the test reduces to newLinks < oldLinks: 14 to 10
     * shrinks, while 10 to 14 and an unchanged 10 to 10 both go to processChainGrow, the latter
     * possibly ending in its update-complete path.
     */
    protected void processHeaderResize(ServiceDefinedChainHeader header, int oldLinks,
            int newLinks)
    {
        // throw away old previous count if events haven't
        // fired
        if ((_event == null) || (_event.type() < 4))
        {
            _previousCount = _count;
        }

        setText(header.text());

        int countBefore = _count;

        if (((_count) + (newLinks - oldLinks)) < countBefore)
        {
            processChainShrink(header, (newLinks - oldLinks));
        } else
        {
            processChainGrow(header, (newLinks - oldLinks));
        }
    }

    /**
     * Stale from any one header marks the chain stale at once; recovery waits for all headers, see
     * processHeaderNotStale.
     */
    protected void processHeaderStale(ServiceDefinedChainHeader header)
    {
        setText(header.text());

        // tell others
        indicateStale();
    }

    /**
     * Not-stale is signalled only once no header is stale; while others still are, only an info
     * event with this header's text is queued.
     */
    protected void processHeaderNotStale(ServiceDefinedChainHeader header)
    {
        // check if other headers are stale before updating
        if (stale())
        {
            setText(header.text());
            // tell others
            indicateInfo();
        } else
        {
            setText("Ready");
            // tell others
            indicateNotStale();
        }
    }

    /**
     * Marks the chain errored and complete. Headers from this one onward are dropped only if the
     * chain was already complete or this header had links, so a header failing with no links
     * during the first load leaves earlier elements in place.
     */
    protected void processHeaderError(ServiceDefinedChainHeader header)
    {
        // throw away old previous count if events haven't
        // fired
        if ((_event == null) || (_event.type() < 4))
        {
            _previousCount = _count;
        }

        // mark the chain in error and return
        setText(header.text());

        if (_complete || (header.numberOfLinks() > 0))
        {
            dropAllHeadersInAndAfter(header);
        }

        _complete = true;
        _error = true;

        indicateError();
    }

    protected void processHeaderInfo(ServiceDefinedChainHeader header)
    {
        setText(header.text());

        indicateInfo();
    }

    /**
     * Resets all state, creates the root header from the symbol and adds it before installing the
     * client, so _extendedClient is known before processHeaderSync decides on partial events. A
     * header in error goes to processHeaderError; one without data yet gets nothing more here.
     */
    protected void initialize(String symbol, RTRecordService service,
            RecordChainClient client, int maxLinks)
    {
        ServiceDefinedChainHeader header;
        int initialCapacity;

        _text = new StringBuffer();
        _event = null;
        _symbol = symbol;
        _maxLinks = maxLinks;
        _service = service;

        // -1 marks these field ids as not found yet; see FIDsInitialized.
        _baseLinkFID = -1;
        _nextLRFID = -1;
        _prevLRFID = -1;

        _count = 0;
        _previousCount = 0;

        _valid = true;
        _error = false;
        _extendedClient = false;
        _complete = false;

        // set up headers list
        _headers = new Vector(10);

        // set up element event list
        _elementEvents = new Vector(10);

        // set up elements list
        initialCapacity = Math.min(40, maxLinks);
        // Starts with room for 40 elements, or fewer for a smaller cap, and grows 40 at a time.
        _elements = new Vector(initialCapacity, 40);

        // extract the headers and links now
        header = new ServiceDefinedChainHeader(this, symbol);

        // now put the header on the list, too
        _headers.addElement(header);
        setClient(client);

        if (!header.error())
        {
            if (header.hasData())
            {
                processHeaderSync(header);
                fireEvents();
            }
        } else
        {
            processHeaderError(header);
            fireEvents();
        }
    }

    /**
     * Requests a header only if its symbol is not already in the chain, the chain is under its cap
     * and the symbol is non-empty.
     */
    protected void addHeader(String ric)
    {
        if (hasHeader(ric))
        {
            return;
        }

        // only refresh links if there are more to load
        if ((_maxLinks > _count) && (!ric.equals("")))
        {
            getNextHeader(ric);
        }
    }

    /**
     * A missing next-link or base-link field makes the chain invalid and sets explanatory text,
     * and _baseLinkFID stays -1 so a later sync retries. The previous-link field is looked up in
     * the same naming style as the next-link field found.
     */
    protected void initFIDs(ServiceDefinedChainHeader header)
    {
        Object object = null;
        RTField field;

        field = (header.record().fieldByName(longNextLR));
        if (field != null)
        {
            _nextLRFID = field.fid();
            _prevLRFID = header.record().fieldByName(longPrevLR).fid();
        } else
        {
            field = (header.record().fieldByName(shortNextLR));
            if (field != null)
            {
                _nextLRFID = field.fid();
                _prevLRFID = (header.record().fieldByName(shortPrevLR)).fid();
            } else
            {
                _valid = false;
                setText("Chain header \"" + header.symbol()
                        + " \" missing NextLink field (" + shortNextLR + " or "
                        + longNextLR + ")");
            }
        }

        field = (header.record().fieldByName(longLinkBase));
        if (field != null)
        {
            _baseLinkFID = field.fid();
        } else
        {
            field = (header.record().fieldByName(shortLinkBase));
            if (field != null)
            {
                _baseLinkFID = field.fid();
            } else
            {
                // When both fields are missing, this base-link text replaces the next-link
                // message.
                _valid = false;
                setText("Chain header \"" + header.symbol()
                        + " \" missing BaseLink field (" + shortLinkBase + " or "
                        + longLinkBase + ")");
            }
        }

        header.record().fieldByName(prefNext);

        if (!_valid)
        {
            indicateInvalid();
            return;
        }
    }

    /**
     * Positional comparison: same size and, at each position, the same error flag, value, record
     * symbol, index, header record symbol and field fid; two empty lists are equal.
     */
    protected boolean elementsEqual(Vector first, Vector second)
    {
        ServiceDefinedChainElement element;
        ServiceDefinedChainElement otherElement;

        if (first.size() != second.size())
        {
            return false;
        }

        for (int i = 0; i < first.size(); i++)
        {
            element = (ServiceDefinedChainElement)(first.elementAt(i));
            otherElement = (ServiceDefinedChainElement)(second.elementAt(i));

            if (element.error() != otherElement.error())
            {
                return false;
            }
            if (!element.value().equals(otherElement.value()))
            {
                return false;
            }
            if (!(element._record.symbol()).equals(otherElement._record.symbol()))
            {
                return false;
            }
            if (element.index() != otherElement.index())
            {
                return false;
            }
            if (!(element._header.record().symbol()).equals(otherElement._header
                    .record().symbol()))
            {
                return false;
            }
            if (element.field().fid() != otherElement.field().fid())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The first mismatch returns false. Header element lists are compared pairwise only up to the
     * shorter header list, and the header counts are checked afterwards; name() and symbol() both
     * return _symbol.
     */
    public boolean isEqualTo(ServiceDefinedChain chain)
    {
        ServiceDefinedChainHeader header;
        ServiceDefinedChainHeader otherHeader;
        Enumeration headerEnum;
        Enumeration otherHeaderEnum;

        // check if complete is same
        if (chain.complete() != complete())
        {
            return false;
        }

        // check if count is same
        if (chain.count() != count())
        {
            return false;
        }

        // chain elements
        if (!elementsEqual(chain._elements, _elements))
        {
            return false;
        }

        // check headers
        headerEnum = _headers.elements();
        otherHeaderEnum = chain._headers.elements();

        while (headerEnum.hasMoreElements() && otherHeaderEnum.hasMoreElements())
        {
            header = (ServiceDefinedChainHeader)(headerEnum.nextElement());
            otherHeader = (ServiceDefinedChainHeader)(otherHeaderEnum.nextElement());

            if (!elementsEqual(header._elements, otherHeader._elements))
            {
                return false;
            }
        }

        // check header counts
        if (_headers.size() != chain._headers.size())
        {
            return false;
        }

        // check valid
        if (valid() != chain.valid())
        {
            return false;
        }

        // check MaxLinks
        if (maxLinks() != chain.maxLinks())
        {
            return false;
        }

        // check name
        if (!chain.name().equals(name()))
        {
            return false;
        }

        // check symbol
        if (!chain.symbol().equals(symbol()))
        {
            return false;
        }

        return true;
    }

    /**
     * Delivers element events first, then the pending chain event, and clears both, so each
     * pending event fires at most once and later indicate calls start a new event.
     */
    protected void fireEvents()
    {
        for (int i = 0; i < _elementEvents.size(); i++)
        {
            ((RecordChainElementEvent)(_elementEvents.elementAt(i))).fireEvent();
        }

        if (_event != null)
        {
            _event.fireEvent();
            _event = null;
        }

        _elementEvents.removeAllElements();
    }
}
