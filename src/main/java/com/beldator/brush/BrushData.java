/*
 * Holds the drawing settings: a size and an opacity for each of ten brush slots selected by
 * brushIndex, plus the eraser size and opacity, the shape opacity and an RGB brush colour. Most
 * methods convert between these values and 0–100 slider progress. Thickness is interpolated
 * linearly between per-brush minimum and maximum values. Brush opacity steps through a ten-entry
 * table, using brush6Opacity for brushes 6 and 7 and brush8Opacity for the others. Eraser and
 * shape opacity scale by 2.5. The constructor fills the defaults through init, and brushIndex must
 * stay within 0–9 because every per-brush list and table has ten entries.
 */
package com.beldator.brush;

import android.graphics.Color;

import com.beldator.common.Define;

import java.util.ArrayList;

public class BrushData
{
    public int shapeOpacity;
    public int brR;
    public int brG;
    public int brB;

    /**
     * Entry i stands for progress i*10. The last entry, 255, is full opacity.
     */
    public int[] brush6Opacity = {20, 30, 40, 50, 60, 70, 80, 90, 100, 255};
    public int[] brush8Opacity ={5, 8, 11, 14, 17, 20, 23, 26, 50, 255};

    /**
     * Per-brush thickness range indexed by brushIndex. Brush 4 alone spans 0.5–1.0, while the
     * others start at 0.05 or 0.07.
     */
    public float[] brushThickMin = {0.05f, 0.07f, 0.05f, 0.05f, 0.5f, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f};
    public float[] brushThickMax = {0.5f, 0.7f, 0.5f, 0.5f, 1.0f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};

    public int eraserThickMin = 3;
    public int eraserThickMax = 30;
    public int brushIndex = 0;
    public String brushImg = "b_01.png";

    /**
     * One stored size and opacity per brush index. The position in each list is the brush number.
     */
    ArrayList<Float> arrBrushSize = new ArrayList<Float>();
    ArrayList<Integer> arrBrushOpactiy = new ArrayList<Integer>();

    Define.eEffectType effectType;

    public BrushData()
    {
        init();
    }

    void init() {
        // 해당 타입의 굵기로 변경 가능
        arrBrushSize.add(0.1f);
        arrBrushSize.add(0.35f);
        arrBrushSize.add(0.05f);
        arrBrushSize.add(0.3f);
        arrBrushSize.add(0.7f);
        arrBrushSize.add(0.3f);
        arrBrushSize.add(0.25f);
        arrBrushSize.add(0.25f);
        arrBrushSize.add(0.3f);
        arrBrushSize.add(0.2f);

        // 해당 타입의 opacity로 변경가능
        arrBrushOpactiy.add(brush8Opacity[3]);
        arrBrushOpactiy.add(brush8Opacity[9]);
        arrBrushOpactiy.add(brush8Opacity[5]);
        arrBrushOpactiy.add(brush8Opacity[7]);
        arrBrushOpactiy.add(brush8Opacity[7]);
        arrBrushOpactiy.add(brush8Opacity[7]);
        arrBrushOpactiy.add(brush6Opacity[5]);
        arrBrushOpactiy.add(brush6Opacity[4]);
        arrBrushOpactiy.add(brush8Opacity[1]);
        arrBrushOpactiy.add(brush8Opacity[8]);

        effectType = Define.eEffectType.scaleEffect;
        brushIndex = 0;

        // An eraser size of 27 shows as progress 88, because (27 - 3) / 27 * 100 is truncated to
        // 88.
        setEraserSize(27.0f);
        setEraserOpacity(255);

        setShapeOpacity(100);

        setBrushColor(0, 0, 0);
    }

    public float getBrushThickMin() { return brushThickMin[brushIndex];  }
    public float getBrushThickMax() { return brushThickMax[brushIndex]; }

    public float brushThickGap() {
        return getBrushThickMax() - getBrushThickMin();
    }

    /**
     * Worked example for brush 0: size 0.1, minimum 0.05 and gap 0.45 give 0.05 / 0.45 * 100,
     * truncated to 11. Converting back gives about 0.0995, so a round trip can shift the size
     * slightly.
     */
    public int getBrushThickToProgress() {
        return (int)( ((getBrushSize() - getBrushThickMin()) / brushThickGap()) * 100.0f );
    }

    public float getProgressToBrushThick(int progress) {
        float galPer = ((float)progress / 100.0f) * brushThickGap();
        return (getBrushThickMin() + galPer);
    }

    public int getBrushOpacityToProgress() {
        // The result stays -1 only if the opacity is above every table entry. Between two entries,
        // the value rounds up to the next one, so 15 in brush8Opacity matches 17 at index 4 and
        // gives 40.
        int rType = -1;

        if ((this.brushIndex == 6) || (this.brushIndex == 7))
        {
            for (int i = 0; i < brush6Opacity.length; ++i)
            {
                if (getBrushOpacity() <= brush6Opacity[i])
                {
                    rType = i * 10;
                    break;
                }
            }
        }
        else
        {
            for (int i = 0; i < brush8Opacity.length; ++i)
            {
                if (getBrushOpacity() <= brush8Opacity[i])
                {
                    rType = i * 10;
                    break;
                }
            }
        }

        return rType;
    }

    public int getProgressToBrushOpacity(int progress)
    {
        if ((this.brushIndex == 6) || (this.brushIndex == 7))
            return brush6Opacity[progress / 10];
        else
            return brush8Opacity[progress / 10];
    }

    public int eraserThickGap() {
        return eraserThickMax - eraserThickMin;
    }

    public int getEraserThickToProgress() {
        return (int)( ((getEraserSize() - eraserThickMin) / (float)eraserThickGap()) * 100.0f );
    }

    public float getProgressToEraserThick(int progress) {
        // Adds 3.0, the same as eraserThickMin's starting value. Progress 88 gives 0.88 * 27 + 3 =
        // 26.76.
        float galPer = (((float)progress / 100.0f) * (float)eraserThickGap()) + 3.0f;
        return  galPer;
    }

    public int getEraserOpacityToProgress() {
        // Opacity 255 divides to 102, and getProgressToEraserOpacity(102) multiplies back to 255.
        return (int)(getEraserOpacity() / 2.5f);
    }

    public int getShapeOpacityToProgress()
    {
        return (int)(getShapeOpacity() / 2.5f);
    }

    /**
     * Writes only the slot of the current brushIndex, so change brushIndex first to edit another
     * brush.
     */
    public void setBrushSize(float aSize) { arrBrushSize.set(brushIndex, aSize); }

    public void setBrushOpacity(int aOpacity)   { arrBrushOpactiy.set(brushIndex, aOpacity); }

    public void setBrushColor(int aR, int aG, int aB)
    {
        brR = aR;
        brG = aG;
        brB = aB;
    }

    public int getBrushColor()
    {
        // Color.rgb builds a fully opaque colour. Opacity is kept separately for each brush.
        return Color.rgb(brR, brG, brB);
    }

    public float getBrushSize() {
        return arrBrushSize.get(brushIndex);
    }

    public int getBrushOpacity() {
        return arrBrushOpactiy.get(brushIndex);
    }

    public void setEraserSize(float aSize) { eraseSize = aSize; }

    public void setEraserOpacity(int aOpacity)  {
        this.eraseOpacity = aOpacity;
    }

    public float getEraserSize()    {
        return eraseSize;
    }

    public int getEraserOpacity() {
        return eraseOpacity;
    }

    public void setShapeOpacity(int aOpacity)
    {
        this.shapeOpacity = aOpacity;
    }

    public int getShapeOpacity()
    {
        return shapeOpacity;
    }

    public float eraseSize;
    public int eraseOpacity;

    public void setSpuitColorToOpacity(int aColor)
    {
        boolean chk = false;

        // Compares aColor against the thresholds 0, 25, …, 225 and picks the table entry at the
        // first threshold it does not exceed. For example, aColor 60 first fits 75 at i = 3,
        // giving 14, or 50 for brushes 6 and 7. A value above 225 falls through and sets 255.
        if ((this.brushIndex == 6) || (this.brushIndex == 7))
        {
            for (int i = 0; i < 10; ++i)
            {
                if (aColor <= (i * 25))
                {
                    setBrushOpacity(brush6Opacity[i]);
                    chk = true;
                    break;
                }
            }
        }
        else
        {
            for (int i = 0; i < 10; ++i)
            {
                if (aColor <= (i * 25))
                {
                    setBrushOpacity(brush8Opacity[i]);
                    chk = true;
                    break;
                }
            }
        }

        if (chk == false)
        {
            setBrushOpacity(255);
        }
    }

    // 브러시 종류에 따른 효과 타입
    public Define.eEffectType getBrushEffetType() {
        // Only brushes 0 and 6 scale. The result is stored in effectType, so an index outside 0–9
        // returns whatever was set last.
        switch(brushIndex) {
            case 0: effectType = Define.eEffectType.scaleEffect; break;
            case 1: effectType = Define.eEffectType.noneEffect; break;
            case 2: effectType = Define.eEffectType.noneEffect; break;
            case 3: effectType = Define.eEffectType.noneEffect; break;
            case 4: effectType = Define.eEffectType.noneEffect; break;
            case 5: effectType = Define.eEffectType.noneEffect; break;
            case 6: effectType = Define.eEffectType.scaleEffect; break;
            case 7: effectType = Define.eEffectType.noneEffect; break;
            case 8: effectType = Define.eEffectType.noneEffect; break;
            case 9: effectType = Define.eEffectType.noneEffect; break;
        }

        return effectType;
    }

    public int getProgressToEraserOpacity(int progress)
    {
        return (int)(((float)progress * 2.5f));
    }

    public int getProgressToShapeOpacity(int progress)
    {
        return (int)(((float)progress * 2.5f));
    }
}
