/*
 * Holds calibration state: the target and result counts, the index of the next target to tap, and
 * three point arrays that stay null until the activity measures the layout.
 */
package com.beldator.calibration;

import android.graphics.PointF;

public class CalibData {
	public PointF []  m_posCoordinate = null;
	public PointF []  m_posRestultPoint = null;
	public PointF []  m_posDrawCoordinate = null;
	
	public int m_nCoordinateCounter = 0;
	public int m_nCoordinateDrawPoint = 0;
	public int m_nCoordinateResuntPoint = 0;
	
	public CalibData(int nDrawPoint, int nResultPoint) {
		m_nCoordinateDrawPoint = nDrawPoint;
		m_nCoordinateResuntPoint = nResultPoint;
		
		m_posDrawCoordinate = null;
		m_posCoordinate = null;
		m_posRestultPoint = null;
	}
}
