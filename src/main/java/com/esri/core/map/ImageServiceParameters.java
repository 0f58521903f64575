package com.esri.core.map;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Provides filter parameters for ImageService.
 * 
 */
public class ImageServiceParameters implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Format in which the image is returned.
   */
  ImageServiceParameters$IMAGE_FORMAT format = null;
  /**
   * Pixel value to represent no data.
   */
  int noData = -1;
  /**
   * Compression quality of the returned image.
   */
  int compressionQuality = -1;
  /**
   * Pixel type of the returned image.
   */
  ImageServiceParameters$PIXEL_TYPE pixelType;
  /**
   * Indicates the interpolation method applied during the mosaic or project
   * function.
   */
  ImageServiceParameters$RSP interpolation;
  /**
   * List of band IDs to use.
   */
  int[] bandIds;
  /**
   * Defines the method by which rasters are ordered and mosaicked together, as
   * defined by a mosaic rule class.
   */
  MosaicRule mosaicRule;
  /**
   * Specifies a rendering rule for how the requested image should be rendered.
   */
  RasterFunction renderingRule;

  /**
   * Object fields start null. noData and compressionQuality start at -1.
   */
  public ImageServiceParameters() {
  }

  /**
   * Copies the given ImageServiceParameters.
   * 
   * @param params
   *          ImageServiceParameters to copy.
   */
  public ImageServiceParameters(ImageServiceParameters params) {
    // A null source leaves the same defaults as the no-argument constructor.
    if (params != null) {
      format = params.format;
      pixelType = params.pixelType;
      noData = params.noData;
      interpolation = params.interpolation;
      compressionQuality = params.compressionQuality;
      if (params.bandIds == null)
        bandIds = null;
      else {
        // bandIds, mosaicRule and renderingRule are copied, so later changes to the source do not
        // reach this object. The enum values can be shared because they are constants.
        bandIds = new int[params.bandIds.length];
        System.arraycopy(params.bandIds, 0, bandIds, 0, bandIds.length);
      }

      if (params.mosaicRule == null)
        mosaicRule = null;
      else
        mosaicRule = new MosaicRule(params.mosaicRule);

      if (params.renderingRule == null)
        renderingRule = null;
      else
        renderingRule = new RasterFunction(params.renderingRule);
    }

  }

  /**
   * Format in which the image is returned.
   * 
   * @return image format
   */
  public ImageServiceParameters$IMAGE_FORMAT getFormat() {
    return format;
  }

  public void setFormat(ImageServiceParameters$IMAGE_FORMAT format) {
    this.format = format;
  }

  /**
   * Pixel type of the returned image.
   * 
   * @return pixel type
   */
  public ImageServiceParameters$PIXEL_TYPE getPixelType() {
    return pixelType;
  }

  public void setPixelType(ImageServiceParameters$PIXEL_TYPE pixelType) {
    this.pixelType = pixelType;
  }

  /**
   * Pixel value to represent no data.
   * 
   * @return no-data value
   */
  public int getNoData() {
    return noData;
  }

  public void setNoData(int noData) {
    this.noData = noData;
  }

  /**
   * Interpolation method applied during the mosaic or project function.
   * 
   * @return interpolation method
   */
  public ImageServiceParameters$RSP getInterpolation() {
    return interpolation;
  }

  public void setInterpolation(ImageServiceParameters$RSP interpolation) {
    this.interpolation = interpolation;
  }

  /**
   * Compression quality of the returned image.
   * 
   * @return compression quality
   */
  public int getCompressionQuality() {
    return compressionQuality;
  }

  public void setCompressionQuality(int compressionQuality) {
    this.compressionQuality = compressionQuality;
  }

  /**
   * List of band IDs to use.
   * 
   * @return list of band Ids
   */
  public int[] getBandIds() {
    // Returns the stored array itself. Changing its elements changes this object's equals and
    // hashCode.
    return bandIds;
  }

  public void setBandIds(int[] bandIds) {
    // Stores the caller's array without copying, unlike the copy constructor.
    this.bandIds = bandIds;
  }

  /**
   * Defines the method by which rasters are ordered and mosaicked together, as
   * defined by a mosaic rule class.
   * 
   * @return mosaic rule
   */
  public MosaicRule getMosaicRule() {
    return mosaicRule;
  }

  public void setMosaicRule(MosaicRule mosaicRule) {
    this.mosaicRule = mosaicRule;
  }

  /**
   * Specifies a rendering rule for how the requested image should be rendered.
   * 
   * @return rendering rule
   */
  public RasterFunction getRenderingRule() {
    return renderingRule;
  }

  public void setRenderingRule(RasterFunction renderingRule) {
    this.renderingRule = renderingRule;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal objects hash alike. bandIds hashes by content.
    // Changing a field while the object is a hash key leaves it in the wrong bucket.
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(bandIds);
    result = prime * result + compressionQuality;
    result = prime * result + ((format == null) ? 0 : format.hashCode());
    result = prime * result + ((interpolation == null) ? 0 : interpolation.hashCode());
    result = prime * result + ((mosaicRule == null) ? 0 : mosaicRule.hashCode());
    result = prime * result + noData;
    result = prime * result + ((pixelType == null) ? 0 : pixelType.hashCode());
    result = prime * result + ((renderingRule == null) ? 0 : renderingRule.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class match: a subclass instance never equals a base instance.
    if (getClass() != obj.getClass())
      return false;
    ImageServiceParameters other = (ImageServiceParameters) obj;
    if (!Arrays.equals(bandIds, other.bandIds))
      return false;
    if (compressionQuality != other.compressionQuality)
      return false;
    // The enum fields compare by identity. The other object fields use equals with a null check.
    if (format != other.format)
      return false;
    if (interpolation != other.interpolation)
      return false;
    if (mosaicRule == null) {
      if (other.mosaicRule != null)
        return false;
    } else if (!mosaicRule.equals(other.mosaicRule))
      return false;
    if (noData != other.noData)
      return false;
    if (pixelType != other.pixelType)
      return false;
    if (renderingRule == null) {
      if (other.renderingRule != null)
        return false;
    } else if (!renderingRule.equals(other.renderingRule))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "ImageServiceParameters [format=" + format + ", pixelType=" + pixelType + ", noData=" + noData
        + ", interpolation=" + interpolation + ", compressionQuality=" + compressionQuality + ", bandIds="
        + Arrays.toString(bandIds) + ", mosaicRule=" + mosaicRule + ", renderingRule=" + renderingRule + "]";
  }

}
