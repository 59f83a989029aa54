// Stand-in for the AMap search SDK's RegeocodeResult (a type of GeocodeSearch's listener only).
package com.amap.api.services.geocoder;

public class RegeocodeResult {}
