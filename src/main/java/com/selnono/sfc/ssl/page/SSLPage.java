/*
 * Links one published page to its subscription on the SSL proxy page service. It registers client
 * interest and opens the request. Sync and update messages are parsed into page regions, and
 * status, rename and release events are forwarded to the page. The handlers lock on the service's
 * underlying service object and ignore events once the page is released or inactive. Subjects
 * ending in a paging character are treated as rename requests, with next and previous links left
 * blank until the real name arrives.
 */
package com.selnono.sfc.ssl.page;

import com.selnono.sfc.page.PageAttributesImpl;
import com.selnono.sfc.page.PagePublisher;
import com.selnono.sfc.page.PublishedPage;
import com.selnono.sfc.ssl.SapiClientConnection;
import com.selnono.sfc.ssl.sub.SSLRequest;
import com.selnono.sfc.ssl.sub.SSLSubMsg;
import com.selnono.sfc.sub.Parser;
import com.selnono.sfc.sub.RequestClient;
import com.selnono.sfc.sub.SubMsg;

public class SSLPage extends SSLRequest implements PagePublisher, RequestClient,
    PageParserClient {
    PublishedPage _page;
    SSLProxyPageService _service;
    boolean _rename; // Set when the subject ends in a next/previous paging character.

    Parser _parser;

    boolean _requested;

    public SSLPage(SSLProxyPageService service, PublishedPage page) {
        _page = page;
        _service = service;

        setSubject(_page.symbol());
        page.setPublisher(this);

        String symbol = subject();
        char trailingChar = symbol.charAt(symbol.length() - 1);
        // A trailing character found in either the service's next or previous character set marks
        // this as a paging request whose real name comes back through processRename.
        if ((_service._nextChars.lastIndexOf(trailingChar) != -1) || (_service._prevChars.lastIndexOf(trailingChar) != -1)) {
            _rename = true;
        }

        setNextPrev();
    }

    /**
     * `_service` is checked again inside the lock because another thread may finish cleanup while
     * this one waits. It is cleared only after the block because the lock object is reached
     * through it.
     */
    public void cleanup() {
        if (_service == null) {
            return;
        }

        synchronized (_service.service()) {

            if (_service == null) { // second check, inside the lock
                return;
            }

            _service.close(this);
            _service.remove(this);

            _page = null; // released without notification.
            if (_parser != null) { // can be null.
                _parser.cleanup();
                _parser = null;
            }

        }

        _service = null;
    }

    public boolean hasData() {
        return (_page != null && _page.hasData());
    }

    /**
     * The parser is created on first use and also sets the page's default colours and character
     * set at that time.
     */
    Parser parser() {
        if (_parser == null) {
            _parser = new SSLAnsiParser(this, _page, _service.traceData());
            ((PageAttributesImpl) _page.attributes()).setDefaults(_service.defaultfg(), _service.defaultbg(),
                    _service.defaultCharSet());
        }
        return _parser;
    }

    public void processEntitlementData(String name) {
    }

    /**
     * Interest is registered for the current symbol in page-record mode; the request is opened
     * only while the service is up.
     */
    public void processHasEventClient(PublishedPage page) {
        _service.setSubject(this, page.symbol());

        SapiClientConnection scc = _service._connection.sapiClientConnection();
        String svc = _service.name();
        String item = symbol();
        Byte updateMode = (_service._connection.sapiClientConnection())
                .PAGE_RECORD;
        scc.addInterestedClient(svc, item, updateMode);

        if (!_service.service().stale()) {
            _service.open(this);
        }
    }

    /**
     * Each status handler does nothing once the page is released or no longer active.
     */
    public void processInactive(String text) {
        synchronized (_service.service()) {
            if ((_page == null) || !_page.active()) {
                return;
            }
            _page.setText(text);
            _page.indicateInactive();
        }
    }

    public void processInfo(String text) {
        synchronized (_service.service()) {
            if ((_page == null) || !_page.active()) {
                return;
            }
            _page.setText(text);
            _page.indicateInfo();
        }
    }

    public void processNotHasEventClient(PublishedPage page) {
        cleanup();
    }

    public void processNotStale(String text) {
        synchronized (_service.service()) {
            if ((_page == null) || !_page.active()) {
                return;
            }
            _page.setText(text);
            // A page that is already live only gets its info refreshed rather than a second
            // not-stale signal.
            if (_page.stale()) {
                _page.indicateNotStale();
            } else {
                _page.indicateInfo();
            }
        }
    }

    // Applies a parsed region to the page.
    public void processParsedRegion(int row, int column, byte[] data) {
        _page.setRegionValue((short) row, (short) column, data);
    }

    public void processRename(SubMsg msg) {
        synchronized (_service.service()) {
            if ((_page == null) || !_page.active()) {
                return;
            }
            // The old subscription is closed while the subject is still the old name. Interest is
            // then registered and the request reopened under the new name, after the rename flag
            // is cleared so that setNextPrev builds real links.
            _service.close(this);
            String newName = ((SSLSubMsg) msg).renamedSubject();

            _service.processPageRenamed(symbol(), newName);

            _page.setRealName(newName);

            setSubject(newName);

            _rename = false; // reset, not a rename request anymore.

            setNextPrev();

            _page.indicateRename();

            SapiClientConnection scc = _service._connection.sapiClientConnection();
            String svc = _service.name();
            String item = symbol();
            Byte updateMode = _service._connection.sapiClientConnection().PAGE_RECORD;
            scc.addInterestedClient(svc, item, updateMode);
            
            _service.open(this);
        }
    }

    public void processStale(String text) {
        synchronized (_service.service()) {
            if ((_page == null) || !_page.active()) {
                return;
            }
            _page.setText(text);
            // A page already stale only gets its info refreshed.
            if (_page.stale()) {
                _page.indicateInfo();
            } else {
                _page.indicateStale();
            }
        }
    }

    public void processSync(SubMsg msg) {
        if (_service == null) {
            return;
        }
        synchronized (_service.service()) {
            if ((_page == null) || !_page.active()) {
                return;
            }
            
            // A null message text is shown as an empty string.
            if (msg.text() == null) {
                _page.setText("");
            } else {
                _page.setText(msg.text());
            }
            parser().parse(msg);
            // The choice between resync and sync is made after parsing, from whether the page then
            // holds data.
            if (_page.hasData()) {
                _page.indicateResync(msg.stale());
            } else {
                _page.indicateSync(msg.stale());
            }
        }
    }

    public void processUpdate(SubMsg msg) {
        if (_service == null) {
            return;
        }
        synchronized (_service.service()) {
            if ((_page == null) || !_page.active()) {
                return;
            }
            // Updates are dropped with a trace until an image has given the page data.
            if (!_page.hasData()) {
                trace("Received update before image.");
            } else {
                parser().parse(msg);
                _page.indicateUpdate();
            }
        }
    }

    public boolean rename() {
        return _rename;
    }

    public SSLProxyPageService service() {
        return _service;
    }

    /**
     * Each link is built by inserting the service's next or previous qualifier before the first
     * '|' of the real name, or by appending it if there is no '|'. For example, with qualifier
     * "+", "ABC|X" gives "ABC+|X" and "ABC" gives "ABCplus". An empty qualifier yields an empty
     * link.
     */
    void setNextPrev() {
        if (_rename) {
            _page.setNextPageName("");
            _page.setPreviousPageName("");
            return;
        }

        String subject = _page.realName();

        int pos = subject.indexOf('|');

        if (!_service._nextChar.equals("")) {
            String text;
            String subjectLocal = subject;
            String qualifier = _service._nextChar;
            if (pos >= 0) {
                text = subjectLocal.substring(0, pos) + qualifier + subjectLocal.substring(pos);
            } else {
                text = subjectLocal.concat(qualifier);
            }
            _page.setNextPageName(text);
        } else {
            _page.setNextPageName("");
        }

        if (!_service._prevChar.equals("")) {
            String text;
            String subjectLocal = subject;
            String qualifier = _service._prevChar;
            if (pos >= 0) {
                text = subjectLocal.substring(0, pos) + qualifier + subjectLocal.substring(pos);
            } else {
                text = subjectLocal.concat(qualifier);
            }
            _page.setPreviousPageName(text);
        } else {
            _page.setPreviousPageName("");
        }
    }

    public void traceError(SubMsg error) {
        StringBuffer sb = new StringBuffer("Failed to parse message for ")
                .append(symbol());
        _service.trace(3, sb.toString());
    }

    public void trace(String message) {
        StringBuffer sb = new StringBuffer(message.length() + 30).append(
                "Data for ").append(symbol()).append(":\n").append(message);
        _service.trace(1, sb.toString());
    }

    public boolean isRequested ()
    {
      return _requested ;
    }

    public void setRequested ( boolean requested )
    {
      _requested = requested ;
    }
} // SSLPage
