**free
dcl-s text char(20) inz('Hello');
dsply tex;
*inlr = *on;
