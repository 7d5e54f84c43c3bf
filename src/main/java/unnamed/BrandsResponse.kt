package unnamed

import java.util.LinkedList

class BrandsResponse {
  public var ResultMsg:String ="";
  public var ResultCode:String ="";
  /**
   * Starts empty, so a response with no brands assigned iterates as zero items rather than null.
   */
  public var BrandList:LinkedList<BrandsList> = LinkedList();
}
