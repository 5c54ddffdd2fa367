/*
 * Builds debug strings of the form SimpleName{key=value, ...}: add stores each pair in order as a
 * preformatted string, and toString joins them with commas inside braces. For an instance of Foo,
 * add("id", 5).add("tag", null) yields Foo{id=5, tag=null}, since String.valueOf turns null into
 * "null".
 */
package com.google.android.gms.common.internal;

import com.gallavik.xdrop.StringFormat;

import java.util.ArrayList;
import java.util.List;

public final class Objects$ToStringHelper
{
  public final Object zzes;
  public final List zzer;
  
  public Objects$ToStringHelper(Object paramObject, zzq paramzzq)
  {
    Objects.checkNotNull(paramObject);
    this.zzes = paramObject;
    this.zzer = new ArrayList();
  }
  
  public final Objects$ToStringHelper add(String paramString, Object paramObject)
  {
    List localList = this.zzer;
    Objects.checkNotNull(paramString);
    String str1 = paramString;
    String str2 = String.valueOf(paramObject);
    // The computed length only sets the StringBuilder's starting capacity; the text produced is
    // the same whatever it returns.
    int i = StringFormat.capacity(str1, 1) + str2.length();
    String str3 = new StringBuilder(i).append(str1).append("=").append(str2).toString();
    localList.add(str3);
    return this;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder localStringBuilder1 = new StringBuilder(100).append(this.zzes.getClass().getSimpleName());
    localStringBuilder1.append('{');
    int i = this.zzer.size();
    int j = 0;
    while (j < i)
    {
      localStringBuilder1.append((String)this.zzer.get(j));
      if (j < i + -1)
      {
        localStringBuilder1.append(", ");
      }
      j += 1;
    }
    return localStringBuilder1.append('}').toString();
  }
}
