/*
 * Loads one region's CSV asset into memory line by line, searches those lines by keyword and turns
 * matches into SearchResult objects. The constructor fills mapPlace from region names to file
 * names. readCSV must then run for a region before any match method, because all three scan
 * itemList, which stays null until then. Each match method first gathers distinct matching raw
 * lines in searchList, then splits them into six columns and fills searchResultArrayList. Both
 * lists are fields reused across calls, and the list returned is that field itself, so the next
 * match call clears what an earlier caller holds.
 */
package com.telvevex.gyeonggilocalcurrency.CSV;

import android.content.Context;
import android.content.res.AssetManager;

import com.telvevex.gyeonggilocalcurrency.Adapter.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: CSV Reader Class 입니다.
 * 목적: 검색 편의성을 위하여 csv 파일로 읽습니다.
 */

public class CSVReader {

    /**
     * Used only to reach the asset manager in readCSV.
     */
    private Context mContext;
    /**
     * Maps a region name to its asset file name; filled by setPlaceArray and read by readCSV.
     */
    private HashMap<String, String> mapPlace;
    /**
     * Raw lines of the last file read successfully; null before the first readCSV.
     */
    private ArrayList<String> itemList;
    /**
     * Scratch list of distinct matching lines, cleared at the start of each match call.
     */
    private ArrayList<String> searchList;
    /**
     * The list each match method returns; null until some search first finds lines.
     */
    private ArrayList<SearchResult> searchResultArrayList;

    /**
     * 생성자
     */
    public CSVReader(Context context)
    {
        mContext = context;

        setPlaceArray();
    }

    // 지역 명칭과 csv 파일명을 매핑한다.
    public void setPlaceArray()
    {
        try
        {
            // The map is reused on repeat calls and cleared first, so calling this again resets it
            // to the same fixed entries instead of adding to them.
            if(mapPlace == null)
            {
                mapPlace = new HashMap<String, String>();
            }
            else
            {
                mapPlace.clear();
            }

            mapPlace.put("가평군", "gapyeong.csv");
            mapPlace.put("고양시", "goyang.csv");
            mapPlace.put("과천시", "gwacheon.csv");
            mapPlace.put("광명시", "gwangmyeong.csv");
            mapPlace.put("광주시", "gwangju.csv");
            mapPlace.put("구리시", "guli.csv");
            mapPlace.put("군포시", "gunpo.csv");
            mapPlace.put("김포시", "gimpo.csv");
            mapPlace.put("남양주시", "namyangju.csv");
            mapPlace.put("동두천시", "dongducheon.csv");
            mapPlace.put("부천시", "bucheon.csv");
            mapPlace.put("성남시", "seongnam.csv");
            mapPlace.put("수원시", "suwon.csv");
            mapPlace.put("시흥시", "siheung.csv");
            mapPlace.put("안산시", "ansan.csv");
            mapPlace.put("안성시", "anseong.csv");
            mapPlace.put("안양시", "anyang.csv");
            mapPlace.put("양주시", "yangju.csv");
            mapPlace.put("양평군", "yangpyeong.csv");
            mapPlace.put("여주시", "yeoju.csv");
            mapPlace.put("연천군", "yeoncheon.csv");
            mapPlace.put("오산시", "osan.csv");
            mapPlace.put("용인시", "yongin.csv");
            mapPlace.put("의왕시", "uiwang.csv");
            mapPlace.put("의정부시", "uijeongbu.csv");
            mapPlace.put("이천시", "icheon.csv");
            mapPlace.put("파주시", "paju.csv");
            mapPlace.put("평택시", "pyeongtaeg.csv");
            mapPlace.put("포천시", "pocheon.csv");
            mapPlace.put("하남시", "hanam.csv");
            mapPlace.put("화성시", "hwaseong.csv");
        }
        catch (Exception ex){}
    }

    // 지역에 해당하는 csv 파일을 읽어 줄 단위로 리스트에 보관합니다.
    public void readCSV(String strListKey)
    {
        try
        {
            if(mapPlace != null && mapPlace.size() > 0)
            {

                // A name not in the map looks up null, so opening "csv/null" throws IOException,
                // which is printed and swallowed.
                String strFileName = mapPlace.get(strListKey);
                AssetManager assetManager = mContext.getResources().getAssets();
                InputStream is = assetManager.open("csv/" + strFileName);

                // No charset is given, so the file is decoded with the platform default charset.
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);

                String line;
                // The list is reset only after the open succeeds, so when the open fails the
                // previous region's lines stay searchable.
                if(itemList == null)
                    itemList = new ArrayList<>();
                else
                    itemList.clear();

                // Every line, the first included, is kept as is and later matched as plain text.
                while ((line = br.readLine()) != null)
                {
                    itemList.add(line);
                }

                // Closing the BufferedReader also closes the reader and asset stream beneath it.
                br.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 검색 결과가 있는 경우, 반환하고, 그렇지 않은 경우 null 을 반환합니다.
    // 키워드를 '/' 로 나누어 각각 검색한 결과를 취합하고 중복 없이 반환합니다.
    public ArrayList<SearchResult> matchText(String strKeyWord)
    {
        try
        {
            if(searchList == null)
                searchList = new ArrayList<>();
            else
                searchList.clear();
            if(searchResultArrayList != null)
                searchResultArrayList.clear();

            // Splitting "cafe/bakery" gives two keywords, and a line is kept if it contains either
            // one in any column. Java drops trailing empty parts, and empty inner parts such as
            // the middle of "a//b" are skipped below. A null strKeyWord throws here, so the method
            // returns null.
            String[] split = strKeyWord.split("/");

            if(split != null && split.length > 0)
            {
                for(String strIn : split)
                {
                    // Results come in keyword order, then file order: lines matched by the first
                    // keyword come first, and a line matched again later is not repeated. A null
                    // itemList throws here, and the method returns null.
                    for(String strInSub : itemList)
                    {
                        if(strInSub != null && strInSub.length() > 0)
                        {
                            if(strIn != null && strIn.length() > 0)
                            {
                                if(strInSub.contains(strIn))
                                {
                                    if(searchList != null)
                                    {
                                        if (searchList.size() > 0)
                                        {
                                            // contains compares whole lines, so two identical
                                            // lines in the file give one result.
                                            if (!searchList.contains(strInSub))
                                                searchList.add(strInSub);
                                        } else
                                            searchList.add(strInSub);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if(searchList != null && searchList.size() > 0)
            {
                if(searchResultArrayList != null)
                    searchResultArrayList.clear();
                else
                    searchResultArrayList = new ArrayList<>();

                SearchResult searchResult = new SearchResult();

                for(String strSearch : searchList)
                {
                    if(strSearch != null && strSearch.length() > 0)
                    {
                        // Columns are name, sector, address, phone, latitude, longitude. The -1
                        // keeps trailing empty fields, so "n,s,a,p,37.1," yields six parts with an
                        // empty longitude. A line with fewer than six columns throws, and the whole
                        // search returns null.
                        String[] strings = strSearch.split(",", -1);
                        if (strings.length > 0)
                        {
                            searchResult = new SearchResult();

                            if (strings[0].length() > 0)
                                searchResult.setStrPlaceName(strings[0]);
                            else
                                searchResult.setStrPlaceName("");

                            if (strings[1].length() > 0)
                                searchResult.setStrSectors(strings[1]);
                            else
                                searchResult.setStrSectors("");

                            if (strings[2].length() > 0)
                                searchResult.setStrAddress(strings[2]);
                            else
                                searchResult.setStrAddress("");

                            if (strings[3].length() > 0)
                                searchResult.setStrPhoneNumber(strings[3]);
                            else
                                searchResult.setStrPhoneNumber("");

                            if (strings[4].length() > 0)
                                searchResult.setStrLocation_Lat(strings[4]);
                            else
                                searchResult.setStrLocation_Lat("");

                            if (strings[5].length() > 0)
                                searchResult.setStrLocation_Lon(strings[5]);
                            else
                                searchResult.setStrLocation_Lon("");

                            searchResultArrayList.add(searchResult);
                        }
                    }
                }
            }

            // If nothing ever matched and the result list was never created, size() throws and the
            // catch also returns null, so each no-match path ends in null.
            if(searchResultArrayList.size() > 0)
            {
                return searchResultArrayList;
            }
            else
                return null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    // 검색 결과가 있는 경우, 반환하고, 그렇지 않은 경우 null 을 반환합니다.
    // 상호명에 키워드가 포함된 항목만 반환합니다.
    public ArrayList<SearchResult> matchTextCompanyName(String strSectorName)
    {
        try
        {
            if(searchList == null)
                searchList = new ArrayList<>();
            else
                searchList.clear();
            if(searchResultArrayList != null)
                searchResultArrayList.clear();

            // The keyword is not split on '/'. A null or empty keyword matches nothing, so the
            // method returns null.
            if(strSectorName != null && strSectorName.length() > 0)
            {
                // This line-wide scan only preselects lines; lines that match only in the sector,
                // address or another column are dropped at the place-name check below.
                for(String strInSub : itemList)
                {
                    if(strInSub != null)
                    {
                        if (strInSub.contains(strSectorName))
                        {
                            if(searchList != null)
                            {
                                if (searchList.size() > 0)
                                {
                                    if (!searchList.contains(strInSub))
                                        searchList.add(strInSub);
                                } else
                                    searchList.add(strInSub);
                            }
                        }
                    }
                }
            }

            if(searchList != null && searchList.size() > 0)
            {
                if(searchResultArrayList != null)
                    searchResultArrayList.clear();
                else
                    searchResultArrayList = new ArrayList<>();

                SearchResult searchResult = new SearchResult();

                for(String strSearch : searchList)
                {
                    if(strSearch != null && strSearch.length() > 0)
                    {
                        // Same six-column split as in matchText; a line with fewer than six
                        // columns throws, and the method returns null.
                        String[] strings = strSearch.split(",", -1);
                        if (strings.length > 0)
                        {
                            searchResult = new SearchResult();

                            if (strings[0].length() > 0)
                                searchResult.setStrPlaceName(strings[0]);
                            else
                                searchResult.setStrPlaceName("");

                            if (strings[1].length() > 0)
                                searchResult.setStrSectors(strings[1]);
                            else
                                searchResult.setStrSectors("");

                            if (strings[2].length() > 0)
                                searchResult.setStrAddress(strings[2]);
                            else
                                searchResult.setStrAddress("");

                            if (strings[3].length() > 0)
                                searchResult.setStrPhoneNumber(strings[3]);
                            else
                                searchResult.setStrPhoneNumber("");

                            if (strings[4].length() > 0)
                                searchResult.setStrLocation_Lat(strings[4]);
                            else
                                searchResult.setStrLocation_Lat("");

                            if (strings[5].length() > 0)
                                searchResult.setStrLocation_Lon(strings[5]);
                            else
                                searchResult.setStrLocation_Lon("");

                            // Only the place name decides, case-sensitively: keyword "Mart" keeps
                            // a line named "City Mart" but drops one whose address alone contains
                            // "Mart".
                            if (searchResult.getStrPlaceName().contains(strSectorName))
                            {
                                searchResultArrayList.add(searchResult);
                            }
                        }
                    }
                }
            }

            if(searchResultArrayList.size() > 0)
            {
                return searchResultArrayList;
            }
            else
                return null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    // 검색 결과가 있는 경우, 반환하고, 그렇지 않은 경우 null 을 반환합니다.
    // 키워드로 검색한 결과 중 상호명에 strPlaceName 이 포함된 항목만 반환합니다.
    public ArrayList<SearchResult> matchTextName(String strKeyWord, String strPlaceName)
    {
        try
        {
            if(searchList == null)
                searchList = new ArrayList<>();
            else
                searchList.clear();
            if(searchResultArrayList != null)
                searchResultArrayList.clear();

            // Unlike matchText, empty parts are not skipped, and "".contains("") is true for every
            // line, so "a//b" selects the whole file before the name filter.
            String[] split = strKeyWord.split("/");

            if(split != null && split.length > 0)
            {
                for(String strIn : split)
                {
                    for(String strInSub : itemList)
                    {
                        if(strInSub != null)
                        {
                            if(strInSub.contains(strIn))
                            {
                                if(searchList != null)
                                {
                                    if (searchList.size() > 0)
                                    {
                                        if (!searchList.contains(strInSub))
                                            searchList.add(strInSub);
                                    } else
                                        searchList.add(strInSub);
                                }
                            }
                        }
                    }
                }
            }

            if(searchList != null && searchList.size() > 0)
            {
                if(searchResultArrayList != null)
                    searchResultArrayList.clear();
                else
                    searchResultArrayList = new ArrayList<>();

                SearchResult searchResult = new SearchResult();

                for(String strSearch : searchList)
                {
                    if(strSearch != null && strSearch.length() > 0)
                    {
                        String[] strings = strSearch.split(",", -1);
                        if (strings.length > 0)
                        {
                            searchResult = new SearchResult();

                            if (strings[0].length() > 0)
                                searchResult.setStrPlaceName(strings[0]);
                            else
                                searchResult.setStrPlaceName("");

                            if (strings[1].length() > 0)
                                searchResult.setStrSectors(strings[1]);
                            else
                                searchResult.setStrSectors("");

                            if (strings[2].length() > 0)
                                searchResult.setStrAddress(strings[2]);
                            else
                                searchResult.setStrAddress("");

                            if (strings[3].length() > 0)
                                searchResult.setStrPhoneNumber(strings[3]);
                            else
                                searchResult.setStrPhoneNumber("");

                            if (strings[4].length() > 0)
                                searchResult.setStrLocation_Lat(strings[4]);
                            else
                                searchResult.setStrLocation_Lat("");

                            if (strings[5].length() > 0)
                                searchResult.setStrLocation_Lon(strings[5]);
                            else
                                searchResult.setStrLocation_Lon("");

                            // The keyword picks candidate lines, and strPlaceName then narrows
                            // them to names containing it. A null strPlaceName throws, so the
                            // method returns null, and an empty one keeps all candidates.
                            if (searchResult.getStrPlaceName().contains(strPlaceName))
                            {
                                searchResultArrayList.add(searchResult);
                            }
                        }
                    }
                }
            }

            // As in matchText, a search that finds nothing returns null whether the result list is
            // empty or was never created.
            if(searchResultArrayList.size() > 0)
            {
                return searchResultArrayList;
            }
            else
                return null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
