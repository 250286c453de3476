-- The question bank, built into assets db/yunauto.db by build/AarPrep.java.
-- coursey holds subject 1 (科目一) and courses subject 4 (科目四); each licence class has its own
-- copy: course<class>y / course<class>s, classes c (C1/C2/C3), b (A2/B2), a (A1/A3/B1), e (D/E/F);
-- C6 keeps both subjects in coursec6s. type: 1 true/false (a 正确, b 错误), 2 single choice,
-- 3 multiple choice; answer: the right letters. chapter: the zhangjie of the chapter table.
CREATE TABLE version (appvsrsion INTEGER, dbversion INTEGER);
INSERT INTO version VALUES (1, 1);
CREATE TABLE record (id INTEGER PRIMARY KEY AUTOINCREMENT, mainkey TEXT, tid TEXT, ttype TEXT, isright TEXT, cid TEXT, uid TEXT, uanswer TEXT, stype TEXT);
CREATE TABLE coursey (tid TEXT, type TEXT, chapter TEXT, title TEXT, image TEXT, a TEXT, b TEXT, c TEXT, d TEXT, answer TEXT, "explain" TEXT, sub TEXT);
INSERT INTO coursey VALUES
('1001', '1', '1', '驾驶机动车在道路上违反道路交通安全法的行为，属于违法行为。', '', '正确', '错误', '', '', 'A', '《道路交通安全法》规定，违反道路交通安全法律、法规的行为，属于道路交通安全违法行为。', 'c'),
('1002', '2', '1', '机动车驾驶人初次申领机动车驾驶证后的实习期是多长时间？', '', '6个月', '12个月', '16个月', '18个月', 'B', '机动车驾驶人初次申请机动车驾驶证和增加准驾车型后的12个月为实习期。', 'c'),
('1003', '3', '1', '驾驶机动车有下列哪些情形的，一次记12分？', '', '饮酒后驾驶机动车', '造成致人轻伤以上的交通事故后逃逸', '使用伪造、变造的机动车号牌', '驾驶机动车未按规定系安全带', 'ABC', '饮酒后驾驶、肇事逃逸、使用伪造变造号牌均一次记12分；未系安全带记1分。', 'c'),
('1004', '1', '2', '路口黄灯持续闪烁时，车辆可以不减速直接通过。', '', '正确', '错误', '', '', 'B', '黄灯持续闪烁，警示车辆、行人通行时注意瞭望，确认安全后通过。', 'c'),
('1005', '2', '2', '驾驶机动车在路口遇到红灯亮时，应当怎样做？', '', '在停止线以外停车等待', '加速通过路口', '鸣喇叭提示后通过', '减速慢行通过', 'A', '红灯亮时禁止车辆通行，应在停止线以外停车等待。', 'c'),
('1006', '3', '2', '下列哪些属于道路交通信号？', '', '交通信号灯', '交通标志', '交通标线', '交通警察的指挥', 'ABCD', '交通信号包括交通信号灯、交通标志、交通标线和交通警察的指挥。', 'c'),
('1007', '1', '3', '在高速公路上遇有雾、雨、雪等低能见度气象条件时，应当降低行驶速度。', '', '正确', '错误', '', '', 'A', '能见度低时应开启相应灯光，降低车速，加大与前车的距离。', 'c'),
('1008', '2', '3', '连续驾驶机动车超过多长时间应当停车休息？', '', '2小时', '4小时', '6小时', '8小时', 'B', '连续驾驶机动车超过4小时应停车休息，停车休息时间不少于20分钟。', 'c'),
('1009', '3', '3', '驾驶机动车时，下列哪些行为影响安全驾驶？', '', '拨打接听手持电话', '观看电视', '频繁变更车道', '集中注意力观察路况', 'ABC', '拨打接听手持电话、观看电视、频繁变更车道都会妨碍安全驾驶。', 'c');
CREATE TABLE courses AS SELECT * FROM coursey WHERE 0;
INSERT INTO courses VALUES
('4001', '1', '4', '饮酒后驾驶机动车的，处暂扣六个月机动车驾驶证，并处一千元以上二千元以下罚款。', '', '正确', '错误', '', '', 'A', '《道路交通安全法》第九十一条规定，饮酒后驾驶机动车的，处暂扣六个月驾驶证，并处一千元以上二千元以下罚款。', 'c'),
('4002', '2', '4', '醉酒驾驶机动车被吊销驾驶证的，多少年内不得重新取得机动车驾驶证？', '', '2年', '3年', '5年', '10年', 'C', '醉酒驾驶机动车的，吊销驾驶证，依法追究刑事责任，五年内不得重新取得驾驶证。', 'c'),
('4003', '3', '4', '机动车在高速公路上发生故障时，下列做法正确的是？', '', '开启危险报警闪光灯', '在来车方向150米以外设置警告标志', '车上人员迅速转移到右侧路肩上或者应急车道内', '车上人员留在车内等待救援', 'ABC', '高速公路上发生故障，应开灯示警、设置警告标志，人员迅速转移到安全地带并报警。', 'c'),
('4004', '1', '5', '行车中发现前方道路拥堵时，应减速停车，依次排队等候。', '', '正确', '错误', '', '', 'A', '遇前方拥堵应依次排队，不得穿插、占用对向车道或借道超车。', 'c'),
('4005', '2', '5', '夜间在没有路灯、照明不良的道路上行驶，没有对向来车和同向跟车时，应使用什么灯光？', '', '示廓灯', '雾灯', '远光灯', '危险报警闪光灯', 'C', '夜间在无路灯或照明不良的道路上行驶，无会车、跟车时可以使用远光灯。', 'c'),
('4006', '3', '5', '驾驶机动车在冰雪路面上行驶，下列做法正确的是？', '', '降低车速', '加大跟车距离', '紧急制动', '急转方向', 'AB', '冰雪路面附着力小，应低速行驶，加大跟车距离，避免紧急制动和急转方向。', 'c'),
('4007', '1', '6', '雨天路面湿滑，车辆的制动距离会比干燥路面时缩短。', '', '正确', '错误', '', '', 'B', '雨天路面湿滑，轮胎附着力减小，制动距离会延长。', 'c'),
('4008', '2', '6', '在山区道路下长坡时，应当怎样控制车速？', '', '空挡滑行', '利用发动机制动控制车速', '关闭发动机', '长时间踩制动踏板', 'B', '下长坡应挂入低速挡，利用发动机制动控制车速，避免制动器过热失效。', 'c'),
('4009', '3', '6', '雾天驾驶机动车应当开启哪些灯光？', '', '雾灯', '危险报警闪光灯', '远光灯', '近光灯', 'ABD', '雾天行车应开启雾灯、近光灯和危险报警闪光灯，不得使用远光灯。', 'c');
CREATE TABLE coursecy AS SELECT * FROM coursey;
CREATE TABLE coursecs AS SELECT * FROM courses;
CREATE TABLE coursec6s AS SELECT * FROM coursey UNION ALL SELECT * FROM courses;
CREATE TABLE courseby AS SELECT * FROM coursey;
CREATE TABLE coursebs AS SELECT * FROM courses;
CREATE TABLE courseay AS SELECT * FROM coursey;
CREATE TABLE courseas AS SELECT * FROM courses;
CREATE TABLE courseey AS SELECT * FROM coursey;
CREATE TABLE coursees AS SELECT * FROM courses;
UPDATE coursec6s SET sub = 'c6';
UPDATE courseby SET sub = 'b';
UPDATE coursebs SET sub = 'b';
UPDATE courseay SET sub = 'a';
UPDATE courseas SET sub = 'a';
UPDATE courseey SET sub = 'e';
UPDATE coursees SET sub = 'e';
CREATE TABLE chapter (sub TEXT, course TEXT, zhangjie TEXT, title TEXT, zhang TEXT, ti_num TEXT);
INSERT INTO chapter (sub, course, zhangjie, title, zhang) VALUES
('c', '1', '1', '道路交通安全法律、法规和规章', '第一章'),
('c', '1', '2', '道路交通信号', '第二章'),
('c', '1', '3', '安全行车、文明驾驶基础知识', '第三章'),
('c', '4', '4', '违法行为综合判断与案例分析', '第一章'),
('c', '4', '5', '安全行车常识', '第二章'),
('c', '4', '6', '恶劣气候和复杂道路条件下驾驶常识', '第三章');
INSERT INTO chapter SELECT s.sub, course, zhangjie, title, zhang, NULL FROM chapter,
 (SELECT 'c6' AS sub UNION ALL SELECT 'b' UNION ALL SELECT 'a' UNION ALL SELECT 'e') s;
UPDATE chapter SET ti_num = (SELECT count(*) FROM coursec6s q WHERE q.chapter = chapter.zhangjie);
