package com.selnono.sfc.realtime.general;

import java.util.StringTokenizer;

/**
 * A price whose text is either a plain decimal or a fraction such as "3 1/2" or "1/2"; the
 * accessors split the text on blanks and slashes.
 */
public class RTPriceField extends RTField
{
   public RTPriceField(FidDefinition definition)
   {
      super(definition);
   }

   public RTPriceField(FidDefinition definition, char[] fieldContents)
   {
      super(definition,fieldContents);
   }

   /**
    * Items are indexed from 1. Returns -1 only when the first non-blank character is '-',
    * otherwise 1, including for an empty field. The sign is read from the text because a whole
    * part of "-0" parses to 0 and would lose it.
    */
   public int sign()
   {
      int c = count();
      int i = 1;
      // step off any leading blanks ...
      while (i <= c && item(i) == ' ')
         i++;
      
      if (i <= c && item(i) == '-')
         return(-1);
      else
         return(1);
   }

   /**
    * Takes the text before the first '.' or blank, so "12.5" and "12 1/2" both give 12. An empty
    * field gives 0. Text that is not a whole number, such as "1/2", is reported on standard output
    * and also gives 0.
    */
   public long wholePart()
   {
      StringTokenizer st = new StringTokenizer(string(),". ");
      long w = 0;

      try
      {
         if (st.countTokens() >= 1)
         {
            String t = st.nextToken().trim();
            // A leading '+' is stripped first, so "+3 1/2" gives 3.
            if (t.length() > 0 && t.charAt(0) == '+')
               w = new Long(t.substring(1)).longValue();
            else
               w = new Long(t).longValue();
         }
      }
      catch (NumberFormatException e)
      {
         System.out.print("RTPriceField: NumberFormatException finding "
            + "whole part value in : ");
         System.out.println(string());
      }

      return(w);
   }

   /**
    * Three tokens are read as whole, numerator and denominator, and two tokens as numerator and
    * denominator, so "3 1/2" and "1/2" both give 1. Any other layout, including a plain decimal,
    * or a parse failure gives 0.
    */
   public int numerator()
   {
      StringTokenizer st = new StringTokenizer(string().trim(),"/ ");
      int n = 0;

      if (st.countTokens() == 3)
      {
         // whole part, numerator, and denominator are all present ...
         st.nextToken();
         // the second token (index 1) of the three we now expect is
         // the numerator...
         try
         {
            n = java.lang.Integer.parseInt(st.nextToken());
         }
         catch (NumberFormatException e)
         {
            System.out.print("RTPriceField: NumberFormatException finding "
               + "numerator part in: ");
            System.out.println(string());
         }

      }
      else if (st.countTokens() == 2)
      {
         // only 2 tokens, so first of the tokens (index 0) is the
         // numerator
         try
         {
            n = java.lang.Integer.parseInt(st.nextToken());
         }
         catch (NumberFormatException e)
         {
            System.out.print("RTPriceField: NumberFormatException finding "
               + "numerator part in: ");
            System.out.println(string());
         }
      }

      return(n);
   }

   /**
    * Uses the same token layout as numerator(), so "3 1/2" gives 2. A result of 0 means no
    * denominator was found, and callers must check it before dividing.
    */
   public int denominator()
   {
      StringTokenizer st = new StringTokenizer(string().trim(),"/ ");
      int d = 0;

      if (st.countTokens() == 3)
      {
         // whole part, numerator, and denominator are all present ...
         st.nextToken();
         st.nextToken();
         // the third token of the three we now expect is the denominator
         try
         {
            d = java.lang.Integer.parseInt(st.nextToken());
         }
         catch (NumberFormatException e)
         {
            System.out.print("RTPriceField: NumberFormatException finding "
               + "denominator part in: ");
            System.out.println(string());
         }

      }
      else if (st.countTokens() == 2)
      {
         // only 2 tokens, so first of the tokens (index 0) is the
         // numerator - skip that one ...
         st.nextToken();
         // and take the second token as denominator
         try
         {
            d = java.lang.Integer.parseInt(st.nextToken());
         }
         catch (NumberFormatException e)
         {
            System.out.print("RTPriceField: NumberFormatException finding "
               + "denominator part in: \"");
            System.out.print(string());
            System.out.println("\"");
         }
      }

      return(d);
   }

   public boolean isFraction()
   {
      // a price asset's value is a fraction if a slash
      // is found within the string
      return (string().indexOf('/') != -1);
   }

   /**
    * A fraction is combined into one value, so "3 1/2" gives 3.5 and "-3 1/2" gives -3.5. A plain
    * value goes through Float.parseFloat. A blank field gives 0; any other unparseable text throws
    * NumberFormatException with the field text in the message.
    */
   public float toFloat()
      throws java.lang.NumberFormatException
   {
      long w = 0;
      int n = 0;
      int d = 0;
      float price_value = 0.0f;

      if (isFraction())
      {
         // value supplied as a fraction, convert to single value
         StringTokenizer st = new StringTokenizer(string().trim(),"/ ");
         try
         {
            if (st.countTokens() == 3)
            {
               // whole part, numerator, and denominator are all present ...
               String whole = st.nextToken().trim();
               if (whole.length() > 0 && whole.charAt(0) == '+')
                  w = java.lang.Long.parseLong(whole.substring(1));
               else
                  w = java.lang.Long.parseLong(whole);
               n = java.lang.Integer.parseInt(st.nextToken());
               d = java.lang.Integer.parseInt(st.nextToken());
            }
            else if (st.countTokens() == 2)
            {
               // only 2 tokens, so first of the tokens (index 0) is the
               // numerator...
               w = 0;
               n = java.lang.Integer.parseInt(st.nextToken());
               d = java.lang.Integer.parseInt(st.nextToken());
            }
            else
            {
               // bogus price, value zero
               w = 0;
               n = 0;
               d = 1;
            }
         }
         catch (java.lang.NumberFormatException e)
         {
            if (string().trim().equals(""))
               price_value = 0.0f;
            else
               throw new java.lang.NumberFormatException(
                  "RTPriceField: NumberFormatException caught while calculating "
                  + "float value of \"" + string() + "\""
               );
         }
         // The sign comes from sign() rather than from w, so "-0 1/2" still gives -0.5. Casting to
         // float before dividing keeps 1/2 from truncating to 0.
         if (sign() < 0)
            price_value = (float)w - (((float)Math.abs(n))/d);
         else
            price_value = (float)w + (((float)n)/d);
      }
      else
      {
         // price supplied as a plain numeric value
         try
         {
            price_value = java.lang.Float.parseFloat(string());
         }
         catch (java.lang.NumberFormatException e)
         {
            // A blank or whitespace-only field counts as 0 rather than as an error.
            if (string().trim().equals(""))
               return(0.0f);
            else
               throw new java.lang.NumberFormatException(
                  "RTPriceField: NumberFormatException caught while calculating "
                  + "float value of \"" + string() + "\""
               );
         }
      }

      return(price_value);
   }

   /**
    * Parses the same way as toFloat(), but computes in double precision.
    */
   public double toDouble()
      throws java.lang.NumberFormatException
   {
      long w = 0;
      int n = 0;
      int d = 0;
      double price_value = 0.0f;

      if (isFraction())
      {
         // value supplied as a fraction, convert to single value
         StringTokenizer st = new StringTokenizer(string().trim(),"/ ");
         try
         {
            if (st.countTokens() == 3)
            {
               // whole part, numerator, and denominator are all present ...
               String whole = st.nextToken().trim();
               if (whole.length() > 0 && whole.charAt(0) == '+')
                  w = java.lang.Long.parseLong(whole.substring(1));
               else
                  w = java.lang.Long.parseLong(whole);
               n = java.lang.Integer.parseInt(st.nextToken());
               d = java.lang.Integer.parseInt(st.nextToken());
            }
            else if (st.countTokens() == 2)
            {
               // only 2 tokens, so first of the tokens (index 0) is the
               // numerator...
               w = 0;
               n = java.lang.Integer.parseInt(st.nextToken());
               d = java.lang.Integer.parseInt(st.nextToken());
            }
            else
            {
               // bogus price, value zero
               w = 0;
               n = 0;
               d = 1;
            }
         }
         catch (java.lang.NumberFormatException e)
         {
            if (string().trim().equals(""))
               return(0.0f);
            else
               throw new java.lang.NumberFormatException(
                  "RTPriceField: NumberFormatException caught while calculating "
                  + "double value of \"" + string() + "\""
               );
         }
         // As in toFloat(), the sign comes from the text, and the cast to double avoids integer
         // division.
         if (sign() < 0)
            price_value = (double)w - (((double)Math.abs(n))/d);
         else
            price_value = (double)w + (((double)n)/d);
      }
      else
      {
         // price supplied as a plain numeric value
         try
         {
            price_value = java.lang.Double.parseDouble(string());
         }
         catch (java.lang.NumberFormatException e)
         {
            if (string().trim().equals(""))
               return(0.0f);
            else
               throw new java.lang.NumberFormatException(
                  "RTPriceField: NumberFormatException caught while calculating "
                  + "double value of \"" + string() + "\""
               );
         }
      }

      return(price_value);
   }
}
