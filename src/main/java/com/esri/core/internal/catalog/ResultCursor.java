/*
 * Enumerates catalog search results page by page. The constructor parses the first page. Later
 * pages are fetched on demand by requesting the same URL with a start parameter set to nextStart,
 * and each page's kept elements are appended to one growing buffer. position indexes into that
 * buffer and total bounds the enumeration. A nextStart of -1 means no page remains, and from then
 * on total is the number of elements actually kept.
 */
package com.esri.core.internal.catalog;

import com.esri.core.internal.io.handler.JsonHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import unnamed.ItemTypeFilter;
import unnamed.ResultCursorComparator;

public class ResultCursor<T extends PageableResultType> implements Enumeration<T>
{
  int total = 0;
  int start = 0;
  int num = 0;  
  int nextStart = 0;
  /**
   * Index of the next element nextElement returns; reset and seek move it without fetching.
   */
  int position = 0;
  String url = "";
  HashMap<String, String> params = null;
  Class<T> itemClass = null;
  ItemTypeFilter filter = null;
  /**
   * Grows with each fetched page and is never trimmed; available returns its size.
   */
  List<T> elements = new ArrayList<T>();
  Catalog catalog;
  
  protected ResultCursor(Catalog catalog, String url, 
      HashMap<String, String> params, JsonParser json, Class<T> itemClass, ItemTypeFilter filter)
  {
    this.itemClass = itemClass;
    this.filter = filter;
    this.url = url;
    this.params = params;
    this.catalog = catalog;
    init(json);
  }

  /**
   * Parses one page object and runs more than once: the constructor calls it for the first page
   * and fetchNextPage for each later one. total, start, num and nextStart are overwritten each
   * time, while elements only grows. Any exception, including reflection failures from
   * newInstance, comes out wrapped in RuntimeException.
   */
  @SuppressWarnings("unchecked")
  protected void init(JsonParser jp) {
    try {
      // Lets the parser accept raw control characters inside strings instead of failing on them.
      jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
      while(jp.nextToken() != JsonToken.END_OBJECT)
      {
        String fieldName = jp.getCurrentName();
        jp.nextToken();        
        if (fieldName.equals("total")) 
        {
          this.total = jp.getIntValue();
        }
        else if (fieldName.equals("start")) 
        {
          this.start = jp.getIntValue();
        }
        else if (fieldName.equals("num")) 
        {
          this.num = jp.getIntValue();
        }
        else if (fieldName.equals("nextStart")) 
        {
          this.nextStart = jp.getIntValue();
        }
        else if (fieldName.equals("results") 
            || fieldName.equals("relatedItems"))
        {
          if(jp.getCurrentToken() != JsonToken.START_ARRAY)
          {
            throw new RuntimeException("Invalid Json response..");
          }
          while(jp.nextToken() != JsonToken.END_ARRAY) 
          {
            // itemClass needs a no-argument constructor reachable from this package. Elements that
            // fromJson rejects are dropped, so a page can add fewer elements than num.
            T element = itemClass.newInstance();
            if(element.fromJson(jp, filter, catalog))
              elements.add(element);
          }
        }
      }
      // Unpaged response: sort everything locally and mark the cursor as complete
      if (start==0 && num==0 && nextStart==0)
      {
        this.start=0;
        this.total = elements.size();
        PriorityQueue<T> pQueue = new PriorityQueue<T>(this.total, new ResultCursorComparator(this));
        for(T element : elements)
        {
          pQueue.add(element);
        }
        // Rebuilds the list from the back, so the queue's head goes to the last index and the
        // result runs in reverse of the comparator's order; e.g. queue order a, b, c yields [c, b,
        // a].
        for(int i=elements.size()-1;i>=0;i--)
        {
          elements.remove(i);
          elements.add(i, pQueue.remove());
        }
        this.num = this.total;
        this.nextStart = -1;
      }
      // With the last page in, total is what the cursor holds: the filter may have rejected some.
      if (nextStart == -1)
      {
        this.total = elements.size();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    } 
  }

  public int getCount()
  {
    return total;
  }

  public void reset() 
  {
    this.position = 0;
  }

  /**
   * Returns true while position has not reached total; it may fetch pages first, so it can block
   * on the network.
   */
  public boolean hasMoreElements() {
    // Reads on while the buffer is used up, since the next pages may all be rejected.
    while (position == elements.size() && nextStart != -1)
    {
      fetchNextPage();
    }
    return (position != total);
  }

  public T nextElement() {
    // Throws at the end instead of fetching, since total already counts every element that can
    // still arrive.
    if (position == total)
      throw new NoSuchElementException();

    // Reads on while the buffer is used up and another page exists; rejected elements leave
    // fewer elements than page positions, and a page may add none.
    while (position==elements.size() && nextStart!=-1)
    {
      fetchNextPage();
    }
    return elements.get(position++);
  }
  
  /**
   * Returns up to ten elements from position and advances by that many. Trace with total 23 and
   * position 5: the first call returns indexes 5 to 14, the next returns 15 to 22 and leaves
   * position at 23, and a further call throws. The bounds hold because the loop below stops only
   * with ten buffered or with the last page in, when total equals the buffer size.
   */
  public List<T> nextTenElements() {
    if(position == total)
      throw new NoSuchElementException();
    List<T> tenElements;
    // Prefetches while fewer than ten elements remain buffered and another page exists.
    while(nextStart != -1 && ((elements.size() - position) < 10))
    {
      fetchNextPage();
    }
    if(position + 10 <= total)
    {
      // A copy, since a view over elements would fail once a later page is appended.
      tenElements = new ArrayList<T>(elements.subList(position, position + 10));
      position +=10;
    }
    else
    {
      tenElements = new ArrayList<T>(elements.subList(position, this.total));
      position = this.total;
    }
    return tenElements;
  }

  public int available() {
    return elements.size();
  }

  /**
   * Bounds are checked against buffered elements, not total, so a position on a page not yet
   * fetched is refused.
   */
  public void seek(int position) {
    if ((position < 0) || (position >= this.elements.size()))
      throw new IndexOutOfBoundsException("Cannot seek the cursor to the specified position "+position);
    this.position = position;
  }
  
  /**
   * toIndex is inclusive: getElements(0, 9) returns ten elements. Fetches pages until toIndex is
   * buffered or the buffer reaches total, then clips the end at total. position is left unchanged.
   */
  public List<T> getElements(int fromIndex, int toIndex) 
  {
    while(!(toIndex <= this.elements.size()-1) && this.elements.size() < this.total)
    {
      fetchNextPage();
    }
    if(toIndex < this.total)
    {
      return new ArrayList<T>(this.elements.subList(fromIndex, toIndex+1));
    }
    else
    {
      return new ArrayList<T>(this.elements.subList(fromIndex, this.total));
    }
    
  }

  public void close() {
  }
  
  /**
   * Writes start into the params map given to the constructor, so the caller's map changes too,
   * then hands the new parser to init, which appends this page and updates nextStart.
   */
  private void fetchNextPage()
  {
    try
    {
      this.params.put("start", ""+this.nextStart);
      JsonParser jParser = JsonHandler.fetchParser(this.url, this.params);
      init(jParser);
    }
    catch(IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
