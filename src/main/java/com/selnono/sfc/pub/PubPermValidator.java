package com.selnono.sfc.pub;

import com.selnono.sfc.dacs.DacsAccessManager;
import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.util.impl.ServiceType;

import java.util.Enumeration;

/**
 * Checks publisher permission for a service and its items. A denial is not thrown to the caller;
 * it marks the service or the item inactive.
 */
public class PubPermValidator
{
    public PubPermValidator (DacsAccessManager permManager)
    {
        _permManager = permManager;
    }

    public synchronized void validateAccess (RTRecordServiceImplEx service)
    {
        // Nothing is checked when permission checking is off or the service is already inactive.
        if ((!_permManager.isPermissionEnabled ()) || !service.active ())
            return;

        try
        {
            // A permission manager in an error state is treated like a denial and takes the whole
            // service inactive.
            if (_permManager.error ())
                throw new IllegalAccessException (_permManager.errorText ());

            // If permission checking fails for the service, 
            // we won't validate individual items.
            _permManager.validateServiceAccess (ServiceType.PUBLISHER,service.name ());
            // Items are checked only when the service check did not throw.
            validateItems (service.elements ());
        }
        catch (IllegalAccessException ex)
        {
            String errorText = ex.getMessage ();
            // Publish the inactive status for the service and mark it inactive.
            service.pubNotifyInactive (errorText);
            service.indicateInactive (errorText);
        }
    }
    
    public synchronized void validateAccess (RTRecordImplEx record)
    {
        if ((!_permManager.isPermissionEnabled ()) || !record.active ())
            return;

        RTRecordServiceImplEx service = record.serviceEx ();
    
        try
        {
            if (!service.active ())
                record.indicateInactive (service.text ());
            else
                _permManager.validateItemAccess (ServiceType.PUBLISHER,service.name (), 
                                                 record.symbol ());
        }
        catch (IllegalAccessException ex)
        {
            // Indicate the item as inactive. The error reason is contained within
            // the exception itself.
            record.indicateInactive (ex.getMessage ());
        }
    }

    void validateItems (Enumeration elements)
    {
        while (elements.hasMoreElements ())
        {
            RTRecordImplEx record = (RTRecordImplEx)elements.nextElement ();
            // Records that were already inactive are skipped, so they are not notified again.
            if (!record.active ())
                continue;
            
            // validateAccess will determine the new active status.
            validateAccess (record);
            
            // Publish the item status immediately if it became inactive.
            if (!record.active ())
                record.pubNotifyInactive (record.text ());
        }
    }

    /**
     * MEMBERS
     */
    DacsAccessManager _permManager;
}
