package com.selnono.sfc.realtime;

/**
 * Type that RecordImpl holds as its single event client through setClient.
 */
public interface RecordImplClient
{

    /**
     * Has event client.
     *
     * @param rec Event record.
     **/
    void processHasEventClient(RecordImpl rec);

    /**
     * Has record view.
     *
     * @param view record view.
     **/
    void processHasRecordView(RecordViewImpl view);

    /**
     * Not have event client.
     *
     * @param eventRecord event record.
     **/
    void processNotHasEventClient(RecordImpl eventRecord);
}
