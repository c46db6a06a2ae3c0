import java.util.Vector;

class avi_t 
{
  int width, height;            
  double fps;                          
  String compressor;                     
  int video_strn;                        //Number of the video stream in the AVI file
  int video_frames;                      //Number of video frames
  int video_pos;                         //Number of next frame to be read
					//(if index present)
  int pos;                      //position in file
  Vector idx = new Vector(0,4096);    //index of video frames
  int last_pos;                 //position of last frame written
  int last_len;                 //length of last frame written
  int must_use_index;                    //Flag if frames are duplicated
  int movi_start;
}
