package com.selnono.utility;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
  URLParamHandler parses URL (Uniform Resource Locator) strings to 
  collect query parameters and resource information in a way that 
  conforms to HTTP.  Can't handle anchors as defined in HTTP, though.
 */  

public final class URLParamHandler implements Serializable
{
    /**
      Constructor
     */
    public URLParamHandler()
    {
        // A port of -1 means no port was given, or that it could not be parsed.
        _port = -1;
        _params = new Hashtable();
    }

    /** Instance Method:  Associates the URL string passed in with a set   
        URLParamHandler instance.  All parts are parsed out of the URL string   
        that was passed in.  
        
      @param url the URL string used to seed the URLParamHandler instance.
     */  
    public void setURL(String url) throws MalformedURLException
    {
        // A null url throws here before reset, so the previous parse stays in place.
        url = url.trim();
        reset();

        int prevPos = 0;
        int currentPos = 0;
        int urlLen = url.length();
        _url = new String(url);

        // Get protocol information, e.g. http
        currentPos = url.indexOf(':', prevPos);
        // The protocol is everything before the first ':'. A missing colon, or one at index 0, is
        // rejected.
        if (currentPos <= 0)
        {
            throw new MalformedURLException("No protocol specified");
        }
        _protocol = url.substring(0, currentPos);

        // Check for the sequence that delimits the host from the
        // protocol specifier, e.g. "//"
        prevPos = currentPos + 1;
        // At least two characters must follow the colon.
        if (prevPos + 1 >= urlLen)
        {
            throw new MalformedURLException("No delimiter");
        }

        boolean delimFound = false;
        if (url.charAt(prevPos) == '/' && url.charAt(prevPos + 1) == '/')
        {
            prevPos += 2;
            delimFound = true;
        }

        // Without "//", only protocol and url are set; host, port, file, query and path stay null.
        if (delimFound)
        {
            // Get host information
            if (prevPos >= urlLen)
            {
                throw new MalformedURLException("No Host");
            }

            // The host ends at the first '/' or '?' after "//", whichever comes first, and
            // otherwise at the end of the string.
            currentPos = url.indexOf('/', prevPos);
            int queryStart = url.indexOf('?', prevPos);
            if (queryStart >= 0 && queryStart < currentPos)
            {
                currentPos = queryStart;
            }
            delimFound = false;
            if (currentPos >= 0)
            {
                delimFound = true;
            }
            else
            {
                currentPos = url.indexOf('?', prevPos);
                if (currentPos >= 0)
                {
                    delimFound = true;
                }
            }

            if (!delimFound)
            {
                currentPos = urlLen;
            }

            if (currentPos == prevPos)
            {
                throw new MalformedURLException("No Host(1).");
            }

            int port = url.indexOf(':', prevPos);
            if (port < currentPos && port >= 0)
            {
                // Port number was found; an unparsable port leaves it at -1
                try
                {
                    _port = Integer.parseInt(url.substring(port + 1, currentPos));
                }
                catch (Exception e)
                {
                    _port = -1;
                }
            }

            if (port > prevPos && port < currentPos)
            {
                _host = url.substring(prevPos, port);
            }
            else
            {
                _host = url.substring(prevPos, currentPos);
            }

            if (currentPos < urlLen)
            {
                // The file keeps its leading '/' and any query, for example "/p?x=1".
                _file = url.substring(currentPos, urlLen);
            }

            _baseurl = url.substring(0, currentPos);

            prevPos = currentPos;
            // Get query parameter information
            currentPos = url.indexOf('?', prevPos);

            if (currentPos < 0)
            {
                // No query string
                currentPos = urlLen;
            }
            else
            {
                _query = url.substring(currentPos + 1, urlLen);

                // Seperate query string into parameter assignments
                StringTokenizer st = new StringTokenizer(_query, "&");
                while (st.hasMoreTokens())
                {
                    String paramAssign = st.nextToken();
                    String paramName;
                    String paramVal;
                    int assignPos = -1;

                    // Tokens without '=', or with '=' first, are dropped. Names are lowercased,
                    // values are kept as given and not decoded, and a repeated name keeps the last
                    // value. For example "A=1&b&=2&a=3" stores only a=3.
                    if ((assignPos = paramAssign.indexOf('=')) > 0)
                    {
                        // Legal parameter assignment
                        paramName = paramAssign.substring(0, assignPos);
                        paramVal = paramAssign.substring(assignPos+1,
                                                         paramAssign.length());

                        _params.put(paramName.toLowerCase(), paramVal);
                    }
                }
            }

            // Everything from the position where the host field ended
            // to the start of the query string constitutes the path field
            _path = url.substring(prevPos, currentPos);
        }
    }

    /**
      getProtocol
     */
    public String getProtocol()
    {
        return _protocol;
    }

    /**
      getHost
     */
    public String getHost()
    {
        return _host;
    }

    /**
      getPort
     */
    public int getPort()
    {
        int port = -1;
        if (_port != -1)
        {
            port = _port;
        }
        return port;
    }
    
    /**
      getFile
     */
    public String getFile()
    {
        return _file;
    }
    
    /**
      This returns the URL string that was passed into setURL().
     */
    public String toString()
    {
        return _url;
    }

    /**
      It returns the portion of the fully-qualified URL that follows the "?".  
      If there is no query, the return value is null.
     */
    public String getQuery()
    {
        return _query;
    }

    /**
      It returns the part of the URL between the host and the query string.
     */
    public String getPath()
    {
        return _path;
    }

    /**
      This returns the desired value associated with a URL parameter token.
      
      @param param is the parameter token that will resolve to a value.
      
      @return the value associated with the parameter token passed in.
     */  
    public String getParam(String param)
    {
        if (param == null)
        {
            return null;
        }

        // Lowercasing here matches the lowercased names stored by setURL.
        return (String)_params.get(param.toLowerCase());
    }

    /** Instance Method:  This returns a boolean value for a parameter token.
        In order for it to return a _true_ value, the URL parameter has to 
        have a value that matches the *true* literal (ignoring case).   
        We return _false_ for parameters that aren't found in the URL.
      
      @param  param is the token that will resolve to a desired boolean value.            
      @return true if the parameter's value is "true", otherwise false.
     */  
    public boolean getBooleanValue(String param)
    {
        boolean valueAsBool = false;

        if (param == null)
        {
            return valueAsBool;
        }

        String valueFound = getParam(param);
        if (valueFound != null && valueFound.equalsIgnoreCase("true"))
        {
            valueAsBool = true;
        }

        return valueAsBool;
    }

    /**
      This returns the URL up to the end of the host and port.
      
      @return the base URL address associated with this URL
     */  
    public String getURLBase()
    {
        return _baseurl;
    }

    /** Instance method. */
    public boolean equals(Object o)
    {
        // The comparison is against the URL string given to setURL, not against another handler.
        if (o != null && !(o instanceof String))
        {
            return false;
        }
        String other = (String)o;
        return _url != null ? _url.equals(other) : other == null;
    }

    /** Instance method. */
    protected void reset()
    {
        _params.clear();
        _protocol = null;
        _host = null;
        _port = -1;
        _file = null;
        _url = null;
        _query = null;
        _path = null;
        _baseurl = null;
    }

    private String _protocol;
    private String _host;
    private int _port;
    private String _file;
    private String _url;
    private String _query;
    private String _path;
    private String _baseurl;
    private Hashtable _params;
}
