/*
 * Pairs four getters with four savers, one for each kind of history list.
 */
package com.dorsaza.intface;

import com.dorsaza.entity.CityAQIStatic;
import com.dorsaza.entity.CityTongBiAnalysis;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.List;

public interface SaveHistroyData {
   public List<GetAirStationDate>getTwoDay();
   public List<GetAirStationDate>getWeek();
   public List<CityAQIStatic>getMonth();
   public List<CityTongBiAnalysis>getTongbi();
   
   /**
    * Each save method takes the same element type that its matching get method returns, so a list
    * read by one can be handed straight to the other.
    */
   public void saveTwoDay(List<GetAirStationDate> TwoDayList);
   public void saveWeek(List<GetAirStationDate> WeekList);
   public void saveMonth(List<CityAQIStatic> MonthList);
   public void saveTongbi(List<CityTongBiAnalysis> TongBiList);
   
}
